package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Set;

/**
 * Custom degrade strategy
 *
 */
@Route(path = "/__router__/degrade")
public class RouterDegradeService implements DegradeService {
    private Context context;

    /**
     * Resolve the path lost.
     *
     * @param context  context
     * @param postcard Any info of road which was planed.
     */
    @Override
    public void onLost(Context context, Postcard postcard) {

        //1. Get Raw Uri.
        Bundle bundle = postcard.getExtras();
        // This is the raw uri saved by Router.build. An empty or absent value gives a null uri,
        // and primeUri then stays null.
        String rawUriString = bundle.getString(ARouter.RAW_URI);
        Uri rawUri = TextUtils.isEmpty(rawUriString) ? null : Uri.parse(rawUriString);

        // Extras other than the raw uri and the external flag are appended as query parameters
        // before the strategy sees the uri.
        Uri primeUri = Utils.addBundleParemetersToUri(postcard.getExtras(), rawUri);
        if (Router.getInstance().degradeStrategyMap.isEmpty()) {
            Router.getInstance().debug("No degrade strategy ![" + primeUri + "]");
            return;
        }
        // Find if exist customize degrade strategy.

        IDegradeStrategy customeDegradeStrategy = null;
        Set<String> set = Router.getInstance().degradeStrategyMap.keySet();
        // The key is "/host/path", or the path alone without a host, for example "/a/b/c". A null
        // primeUri gives "", which skips the loop and falls through to the default strategy.
        String uriStringKey = primeUri == null ? "" : ((primeUri.getHost() == null ? "" : "/" + primeUri.getHost()) + primeUri.getPath());

        // Tries the longest prefix first: "/a/b/c", "/a/b", "/a". Trimming then leaves "", which
        // has no slash and ends the loop.
        while (uriStringKey.lastIndexOf("/") >= 0) {
            if (set.contains(uriStringKey)) {
                customeDegradeStrategy = Router.getInstance().degradeStrategyMap.get(uriStringKey);
                break;
            }
            uriStringKey = uriStringKey.substring(0, uriStringKey.lastIndexOf('/'));
        }
        // 使用默认降级策略
        if (customeDegradeStrategy == null) {
            // The empty key holds the default strategy and is only consulted after all prefixes
            // miss.
            customeDegradeStrategy = Router.getInstance().degradeStrategyMap.get("");
        }
        if (customeDegradeStrategy == null) {
            Router.getInstance().debug("No default degrade strategy ![" + primeUri + "]");
            return;
        }
        Router.getInstance().debug("Use custome degrade strategy ![" + postcard.toString() + "]");
        customeDegradeStrategy.resolveDegrade(primeUri);
    }

    /**
     * Init, it will be called on sdk init.
     *
     * @param context context
     */
    @Override
    public void init(Context context) {
        this.context = context;
    }
}
