/*
 * Copies a bundle's extras onto a uri as query parameters, so that a degrade strategy sees the
 * navigation's arguments in one uri.
 */
package com.cyvonex.android.router;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Set;

public class Utils {
    public static Uri addBundleParemetersToUri(Bundle bundle, Uri uri) {

        if (bundle == null || uri == null) {
            return uri;
        }
        Set<String> keySet = bundle.keySet();
        Uri.Builder builder = uri.buildUpon();
        for (String key : keySet) {
            // The raw uri and the external-access flag are skipped, so neither is appended as a
            // parameter.
            if (TextUtils.equals(key, ARouter.RAW_URI)) {
                continue;
            }
            if (TextUtils.equals(key, Constant.FLAG_EXTERNAL_ACCESS)) {
                continue;
            }
            Object object = bundle.get(key);
            // Null values are dropped; others are written with toString, for example an int 3
            // becomes "3".
            if (object == null) {
                continue;
            }
            builder.appendQueryParameter(key, object.toString());
        }
        return builder.build();
    }
}
