/*
 * Rewrites uris given to forUri. It picks an IPathReplaceService from Router's
 * pathReplaceServiceMap by the longest matching key, falling back to the "" entry, and applies it.
 * packageUri then normalizes the result: it fills in the project scheme and moves a dot-free host
 * into the path under the default group. forString leaves string paths unchanged.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.utils.TextUtils;

import java.util.Set;

@Route(path = "/__router__/replace")
public class RouterPathReplaceService implements PathReplaceService {

    /**
     * Replace service
     *
     * @param uri pre path
     * @return new path
     */
    @Override
    public Uri forUri(Uri uri) {

        // A null uri is returned as is, since packageUri needs a uri to build on.
        if (uri == null) {
            return uri;
        }
        if (Router.getInstance().pathReplaceServiceMap.isEmpty()) {
            // 无自定义转化策略
            Router.getInstance().debug("No replace strategy ![" + uri.toString() + "]");
            return packageUri(uri);
        }
        // Find if exist customize replace strategy.

        IPathReplaceService customePathReplaceStrategy = null;
        Set<String> set = Router.getInstance().pathReplaceServiceMap.keySet();
        String uriStringKey = (uri.getHost() == null ? "" : "/" + uri.getHost()) + uri.getPath();
        while (uriStringKey.lastIndexOf("/") >= 0) {
            if (set.contains(uriStringKey)) {
                customePathReplaceStrategy = Router.getInstance().pathReplaceServiceMap.get(uriStringKey);
                break;
            }
            uriStringKey = uriStringKey.substring(0, uriStringKey.lastIndexOf('/'));
        }
        // 使用默认转化策略
        if (customePathReplaceStrategy == null) {
            customePathReplaceStrategy = Router.getInstance().pathReplaceServiceMap.get("");
        }
        if (customePathReplaceStrategy == null) {
            Router.getInstance().debug("No default replace strategy ![" + uri.toString() + "]");
            return packageUri(uri);
        }

        Uri tempUri = customePathReplaceStrategy.doReplace(uri);
        Router.getInstance().debug("Use custom replace strategy ![" + uri.toString() + "]"
                + "==>[" + tempUri.toString() + "]");
        return packageUri(tempUri);
    }

    private Uri packageUri(Uri uri) {
        Uri.Builder builder = uri.buildUpon();
        // 补全默认 scheme；host 不含 "." 时移入 path，并使用默认分组
        if (TextUtils.isEmpty(uri.getScheme())) {
            builder.scheme(Router.getInstance().projectScheme);
        }
        if (TextUtils.isEmpty(uri.getHost())) {
            builder.authority(Constant.DEFAULT_DOMAIN);
        } else {
            if (!uri.getHost().contains(Constant.DOT)) {
                builder.path(uri.getHost() + uri.getPath()).authority(Constant.DEFAULT_DOMAIN);
            }
        }

        return builder.build();
    }

    /**
     * Pre path
     *
     * @param path raw path
     * @return replace path
     */
    @Override
    public String forString(String path) {

        // Only uris are rewritten; string paths pass through unchanged.
        return path;
    }

    /**
     * This method will be invoke in sdk init.
     *
     * @param context
     */
    @Override
    public void init(Context context) {

    }
}
