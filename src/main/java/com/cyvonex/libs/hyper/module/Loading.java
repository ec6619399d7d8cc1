/*
 * Bridge module "loading": start and stop forward to the hosting container's loading listener, and
 * either call is ignored when the container has no listener, so a page can signal the native
 * loading state without knowing whether anything shows it.
 */
package com.cyvonex.libs.hyper.module;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.cyvonex.libs.hyper.HyperContainer;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.LoadingListener;

@Keep
@com.cyvonex.libs.hyper.Module(name = "loading", forWebView = true, forWeex = true)
public class Loading extends HyperModule {

    @JSMethod
    public void start() {
        HyperContainer container = getHyperContainer();
        LoadingListener listener = container.getLoadingListener();
        if (listener != null) {
            listener.onStart();
        }
    }

    @JSMethod
    public void stop() {
        HyperContainer container = getHyperContainer();
        LoadingListener listener = container.getLoadingListener();
        if (listener != null) {
            listener.onStop();
        }
    }

}
