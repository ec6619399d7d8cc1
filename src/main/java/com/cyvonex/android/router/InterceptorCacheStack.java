package com.cyvonex.android.router;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;

import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拦截器缓存栈
 *
 */

public class InterceptorCacheStack {
    private InterceptorCacheStack() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading
     * guarantees there is only one.
     */
    private static class Instance {
        public static InterceptorCacheStack instance = new InterceptorCacheStack();
    }

    public static InterceptorCacheStack getInstance() {
        return Instance.instance;
    }

    /**
     * Each key holds a LIFO stack, so doContinue and doInterrupt resume the most recently pushed
     * navigation for that key first.
     */
    private ConcurrentHashMap<String, Stack<NavigationInfo>> mCache = new ConcurrentHashMap<>();

    /**
     * Push
     * @param key
     * @param navigationInfo
     */
    public void push(String key, NavigationInfo navigationInfo) {

        Stack<NavigationInfo> stack = mCache.get(key);
        if (stack == null) {
            stack = new Stack<>();
            Stack<NavigationInfo> pushed = mCache.putIfAbsent(key, stack);
            if (pushed != null) {
                stack = pushed;
            }
        }
        stack.push(navigationInfo);
    }

    /**
     * Push
     * @param key
     * @param postcard
     * @param callback
     */
    public void push(String key, Postcard postcard, InterceptorCallback callback) {
        push(key, new NavigationInfo(postcard, callback));
    }

    private NavigationInfo pop(String key) {

        Stack<NavigationInfo> stack = mCache.get(key);
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        return stack.pop();
    }

    /**
     * Continue Navigation
     * @param key
     * @return
     */
    public boolean doContinue(String key) {

        // Each call consumes one entry, and the next call resumes the next older navigation.
        // Returns false if the key has nothing left to resume or if the entry lacks a postcard or callback.
        // An incomplete entry is still discarded.
        NavigationInfo navigationInfo = pop(key);
        if (navigationInfo != null && navigationInfo.postcard != null && navigationInfo.callback != null) {
            navigationInfo.callback.onContinue(navigationInfo.postcard);
            return true;
        }
        return false;
    }

    /**
     * Interrupt navigation
     * @param key
     * @param message
     * @return
     */
    public boolean doInterrupt(String key, String message) {

        NavigationInfo navigationInfo = pop(key);
        if (navigationInfo != null && navigationInfo.postcard != null && navigationInfo.callback != null) {
            // The caller's message becomes the interrupt exception's message.
            navigationInfo.callback.onInterrupt(new RuntimeException(message));
            return true;
        }
        return false;
    }

    /**
     * Router.destory calls this, which drops pending navigations without invoking their callbacks.
     */
    void clear() {
        mCache.clear();
    }


    public static class NavigationInfo {
        public Postcard postcard;
        public InterceptorCallback callback;

        public NavigationInfo(Postcard postcard, InterceptorCallback callback) {
            this.postcard = postcard;
            this.callback = callback;
        }

        public NavigationInfo() {
        }
    }
}
