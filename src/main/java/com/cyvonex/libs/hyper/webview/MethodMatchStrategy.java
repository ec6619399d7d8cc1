package com.cyvonex.libs.hyper.webview;

import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

/**
 * Finds the module method a command names and builds its arguments.
 */
public interface MethodMatchStrategy {
    Method query(HyperModule module, String methodName, Set<String> paramNames);

    Object[] inflateParams(Method method, Map<String, String> params, JSCallback callback);

    /**
     * Called when a module is added; throws when the module's methods cannot be told apart.
     */
    void detectOverload(Class<? extends HyperModule> clazz) throws RuntimeException;
}
