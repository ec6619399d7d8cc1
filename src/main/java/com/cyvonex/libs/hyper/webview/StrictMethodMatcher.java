/*
 * A strict MethodMatchStrategy. A method is chosen only if its name matches, it has the JSMethod
 * annotation, and the names on its Param annotations form exactly the set of query parameter
 * names. inflateParams then builds the argument array by position, giving JSCallback parameters
 * the callback and Param parameters their converted query values. detectOverload does nothing.
 */
package com.cyvonex.libs.hyper.webview;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StrictMethodMatcher implements MethodMatchStrategy {
    @Override
    public Method query(HyperModule module, String methodName, Set<String> paramNames) {
        Class type = module.getClass();
        // Only methods declared on the module's own class are searched, and the first match wins.
        // getDeclaredMethods has no defined order, so when overloads share the same Param name
        // set, which one is chosen is not fixed.
        for (Method method : type.getDeclaredMethods()) {
            if (methodName.equals(method.getName())) {
                if (null != method.getAnnotation(JSMethod.class)) {
                    if (isMatchParams(method, paramNames)) { // 一个方法只匹配一个 只要有一个就可以成功
                        return method;
                    } else {
                        Log.w("hyper", methodName + " 参数不匹配!");
                    }
                } else {
                    Log.w("hyper", methodName + " can`t be invoked which without @JSMethod()");
                }
            }
        }
        return null;
    }

    // 参数严格匹配
    // Param 注解的数量必须和 params 元素数量相等
    // Param 注解的参数必须都在 params 中
    private boolean isMatchParams(Method method, Set<String> params) {
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // A set, so two parameters both annotated with the same name count once.
        Set<String> nameSet = new HashSet<>();
        for (int i = 0; i < parameterAnnotations.length; i++) {
            Annotation[] annotations = parameterAnnotations[i];
            for (Annotation annotation : annotations) {
                if (annotation instanceof Param) { // 筛选出 Param 注解的参数
                    String value = ((Param) annotation).value();
                    nameSet.add(value);
                } else if (JSCallback.class.equals(method.getParameterTypes()[i])) { // JSCallback 参数带有其他注解时不匹配
                    return false;
                }
            }
        }

        // Query names {a,b} match Param names {a,b}. Query names {a} against {a,b} fail on size,
        // and {a,c} against {a,b} fail on membership.
        if (params.size() == nameSet.size()) {
            for (String param : params) {
                if (!nameSet.contains(param)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public Object[] inflateParams(Method method, Map<String, String> params, JSCallback callback) {
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Object[] args = new Object[parameterAnnotations.length];
        for (int i = 0; i < args.length; i++) {
            Annotation[] annotations = parameterAnnotations[i];
            Type type = method.getGenericParameterTypes()[i];
            // The callback is assigned first, so a JSCallback parameter that also has a Param
            // annotation is overwritten by the converted value below. A parameter that is neither
            // keeps null.
            if (type.equals(JSCallback.class)) {
                args[i] = callback;
            }
            for (Annotation annotation : annotations) {
                if (annotation instanceof Param) {
                    String value = ((Param) annotation).value();
                    // For an int parameter, an empty query value becomes -1 through castNumber.
                    args[i] = Utils.validateAndCastType(params.get(value), type);
                }
            }
        }

        return args;
    }

    @Override
    public void detectOverload(Class<? extends HyperModule> clazz) throws RuntimeException {
    }
}
