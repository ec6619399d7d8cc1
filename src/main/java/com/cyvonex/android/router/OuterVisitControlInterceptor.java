/*
 * Gates links that arrive from outside the app. A uri tagged with the external-access query flag
 * continues only when its route's extra bits include OUTTERVISIT. Otherwise navigation is
 * interrupted with a permission error. Untagged postcards, and postcards with no uri, pass through
 * unchanged.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

@Interceptor(priority = InnerInterceptorFlag.OUTTERVISIT_PRIORITY, name = InnerInterceptorFlag.OUTTERVISIT_DESCRIPTION)
public class OuterVisitControlInterceptor implements IInterceptor {

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {

        Uri uri = postcard.getUri();
        // A postcard with no uri, such as one from createEmptyPostCard, has no flag to check.
        if (uri == null) {
            callback.onContinue(postcard);
            return;
        }
        boolean isUrlForExternalAccess = false;
        // Repeated parameters are all checked, and any one equal to "true" marks the link as
        // external.
        for (String value : uri.getQueryParameters(Constant.FLAG_EXTERNAL_ACCESS)) {
            if (TextUtils.equals(value, Constant.IS_EXTERNAL_ACCESS)) {
                isUrlForExternalAccess = true;
                break;
            }
        }
        if (isUrlForExternalAccess) {
            //含有外部访问标签，检查是否有权限。
            int flags = postcard.getExtra();
            // Example: extras 0x10000001 masked with 0x10000000 give 0x10000000, so navigation
            // continues; extras 0 give 0 and are refused.
            if ((flags & InnerInterceptorFlag.OUTTERVISIT) > 0) {
                //允许外部访问
                callback.onContinue(postcard);
            } else {
                //不允许外部访问
                callback.onInterrupt(new RuntimeException("ERROR: Permission denied !"));
            }
        } else {
            //未含有外部访问标签，正常处理
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {

    }
}
