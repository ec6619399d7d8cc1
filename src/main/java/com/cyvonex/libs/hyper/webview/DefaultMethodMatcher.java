package com.cyvonex.libs.hyper.webview;

import com.taobao.weex.annotation.JSMethod;
import com.cyvonex.libs.hyper.HyperModule;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * The engine's default: a method is picked by its name alone, so a call may leave out or add
 * query names (a missing @Param is cast from null). A module may therefore not declare two
 * @JSMethod methods of one name.
 */
public class DefaultMethodMatcher extends StrictMethodMatcher {
    @Override
    public Method query(HyperModule module, String methodName, Set<String> paramNames) {
        for (Method method : module.getClass().getMethods()) {
            if (methodName.equals(method.getName()) && null != method.getAnnotation(JSMethod.class)) {
                return method;
            }
        }
        return null;
    }

    @Override
    public void detectOverload(Class<? extends HyperModule> clazz) throws RuntimeException {
        Set<String> names = new HashSet<>();
        for (Method method : clazz.getMethods()) {
            if (null != method.getAnnotation(JSMethod.class) && !names.add(method.getName())) {
                throw new IllegalArgumentException(clazz.getName() + " overloads @JSMethod " + method.getName());
            }
        }
    }
}
