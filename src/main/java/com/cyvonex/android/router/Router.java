package com.cyvonex.android.router;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Singleton facade over ARouter. It also holds the per-path replace and degrade strategies
 * consulted by RouterPathReplaceService and RouterDegradeService.
 */
public class Router {
    /**
     * @Note PROJECTS SHOULD CALL Router#init() RATHER THAN CALL ARouter#init() !!!
     */
    String projectScheme = Constant.DEFAULT_SCHEME;
    private ARouter aRouter = ARouter.getInstance();
    /**
     * Keys are path prefixes like "/host/path", and the empty key is the default fallback. Both
     * maps are filled only through the regist methods.
     */
    Map<String, IDegradeStrategy> degradeStrategyMap = new HashMap<>();
    Map<String, IPathReplaceService> pathReplaceServiceMap = new HashMap<>();

    private static class RouterHolder {
        public final static Router instance = new Router();
    }

    private Router() {
    }

    public static Router getInstance() {
        return RouterHolder.instance;
    }

    /**
     * A null or empty scheme keeps the default "cyvonex" scheme, which packageUri applies to uris
     * without a scheme.
     */
    public static void init(Application application, String scheme) {
        ARouter.init(application);
        if (!TextUtils.isEmpty(scheme)) {
            getInstance().projectScheme = scheme;
        }
    }

    public static void setDebug(boolean isDebuggable) {
        // Passing false changes nothing and does not turn debugging off.
        if (isDebuggable) {

            /**
             * This API can *NOT* be invoked after call {@link #init(Application application, String scheme)} !!!
             */
            ARouter.openDebug();
            ARouter.openLog();
            ARouter.printStackTrace();
        }
    }

    /**
     * Custom Executor
     */
    public static void setExcutor(ThreadPoolExecutor cyvonexRouterPoolExecutor) {
        ARouter.setExecutor(cyvonexRouterPoolExecutor);
    }

    /**
     * Custom Logger
     */
    public static void setLogger(ILogger logger) {
        ARouter.setLogger(logger);
    }

    /**
     * Register path replace service
     * Groups Of Code can call this API to replace the path to a new one or set then difference.
     */
    public void registPathReplaceService(String path, IPathReplaceService pathReplaceService) {

        // A null path or service is ignored silently, and registering the same path again replaces
        // the earlier service.
        if (path == null) {
            return;
        }
        if (pathReplaceService == null) {
            return;
        }
        pathReplaceServiceMap.put(path, pathReplaceService);
    }

    /**
     * Register degrade service
     * Groups Of Code can call this API to add action at different situation. Define the different strategy
     */
    public void registDegradeService(String path, IDegradeStrategy degradeStrategy) {

        if (path == null) {
            return;
        }
        if (degradeStrategy == null) {
            return;
        }
        degradeStrategyMap.put(path, degradeStrategy);
    }

    /**
     * Build the roadmap, draw a postcard by uri
     *
     * @param path Where you go.
     */
    public Postcard build(String path) {
        // Null and empty strings take the same empty-postcard path as a null Uri.
        if (com.alibaba.android.arouter.utils.TextUtils.isEmpty(path)) {
            return build((Uri) null);
        }
        return build(Uri.parse(path));
    }

    /**
     * Build the roadmap, draw a postcard by uri
     *
     * @param uri Where you go.
     */
    public Postcard build(Uri uri) {
        // Empty input yields a bare Postcard that is not built by ARouter, carrying an empty
        // raw-uri extra.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return createEmptyPostCard("");
        }

        Postcard postcard = aRouter.build(uri);
        // RouterDegradeService reads this extra back to rebuild the lost uri. Utils skips it when
        // copying extras into query parameters.
        postcard.withString(ARouter.RAW_URI, uri.toString());      //Save the raw uri in original PostCard.
        return postcard;
    }

    public static Postcard createEmptyPostCard(String path) {

        // Null becomes "", so the extra is always a string.
        path = com.alibaba.android.arouter.utils.TextUtils.isEmpty(path) ? "" : path;
        final Postcard postcard = new Postcard();
        postcard.withString(ARouter.RAW_URI, path);

        return postcard;
    }

    /**
     * Destory all;
     */
    public void destory() {

        // Also discards navigations still pending in InterceptorCacheStack.
        aRouter.destroy();
        InterceptorCacheStack.getInstance().clear();
    }

    /**
     * Inject params and services.
     */
    public void inject(Object instance) {

        aRouter.inject(instance);
    }

    void debug(String msg) {

        ARouter.logger.debug(ARouter.logger.getDefaultTag(), msg);
    }

    void error(String msg) {

        ARouter.logger.error(ARouter.logger.getDefaultTag(), msg);
    }

}
