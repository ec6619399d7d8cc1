/*
 * Bridge module "history". back steps the hosting container back when it can; otherwise it asks
 * the container's finish listener, if any, to close it. go hands the index to the go-back callback
 * registered on HyperEngine and does nothing if none is set.
 */
package com.cyvonex.libs.hyper.module;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.cyvonex.libs.hyper.FinishListener;
import com.cyvonex.libs.hyper.HyperContainer;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;

@Keep
@com.cyvonex.libs.hyper.Module(name = "history", forWebView = true, forWeex = true)
public class History extends HyperModule {

    @JSMethod
    public void back() {
        HyperContainer container = getHyperContainer();
        if (container.canGoBack()) {
            container.goBack();
        } else {
            FinishListener finishListener = container.getFinishListener();
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }


    /**
     * n is passed on unchanged; what it means is left to the registered callback.
     */
    @JSMethod
    public void go(@Param("index") int n) {
        if (HyperEngine.getGoBackCallBack() != null) {
            HyperEngine.getGoBackCallBack().onCallGoBack(n);
        }

    }
}
