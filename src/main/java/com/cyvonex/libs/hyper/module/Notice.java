/*
 * Bridge module "toast": show displays the given text as an Android toast on the module's context,
 * always with Toast.LENGTH_SHORT, whatever duration value the page passes.
 */
package com.cyvonex.libs.hyper.module;

import android.support.annotation.Keep;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;

@Keep
@com.cyvonex.libs.hyper.Module(name = "toast", forWebView = true, forWeex = true)
public class Notice extends HyperModule {

    @JSMethod
    public void show(@Param("text") String text,
                     @Param("duration") int duration) {
        //TODO use duration
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

}
