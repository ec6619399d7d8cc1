/*
 * Serves WebView requests from local files when HyBooster maps a URL to a file-scheme path, and
 * fetches a fallback URL over OkHttp when a mapped file is absent. It counts hits and misses and
 * reports page timings. shouldOverrideUrlLoading redirects navigations to converted URLs, and
 * shouldInterceptRequest answers subresource and page requests, bumping hitCount or missCount and
 * possibly setting localFlag. onPageStarted stores the start time and the query-free URL.
 * onPageFinished compares that URL with the finished one, reports timings (through JavaScript on
 * API 19 and up, by wall clock below), and for tracked pages reports and resets the counters. The
 * counters and flag belong to the client instance and build up across requests until a tracked
 * page finishes.
 */
package cn.com.cyvonex.libs.hybooster.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.cyvonex.libs.hybooster.Constants;
import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.MImeUtils;
import cn.com.cyvonex.libs.hybooster.Utils;
import cn.com.cyvonex.libs.hybooster.apm.WebViewPerformance;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HyBoosterWebViewClient extends WebViewClient {


    /**
     * 页面开始时间
     */
    private long mStart;
    private String mPageStartUrl;
    /**
     * 获取页面DOM文档结构加载完成以来的总计时间
     */
    private static final String GET_DOM_COMPLETE_TIME = "javascript:window.performance.timing.domComplete-window.performance.timing.domLoading";
    /**
     * 获取DOM解析完成以来的总计时间
     */
    private static final String GET_DOM_INTERACTIVE_TIME = "javascript:window.performance.timing.domInteractive-window.performance.timing.domLoading";
    /**
     * 获取DOMContentLoaded事件发生以来的计时
     */
    private static final String GET_DOM_CONTENT_LOAD_TIME = "javascript:window.performance.timing.domContentLoadedEventStart-window.performance.timing.domLoading";
    /**
     * 获取页面下载时间
     */
    private static final String GET_PAGE_DOWNLOAD_TIME = "javascript:window.performance.timing.responseEnd-window.performance.timing.navigationStart";
    /**
     * 加载页面和为页面内资源加载的时间
     */
    private static final String GET_PAGE_LOAD_TIME = "javascript:window.performance.timing.loadEventStart-window.performance.timing.navigationStart";

    /**
     * Requests not served from a local file or fallback since the last tracked page finish;
     * reported together with hitCount and then zeroed.
     */
    private int missCount;
    /**
     * Local-file responses in the same span; a successful fallback download counts as neither a
     * hit nor a miss.
     */
    private int hitCount;

    /**
     * Set by any local-file hit and copied into each timing record. It is reset only when a
     * tracked page finishes, so until then it carries over to later pages.
     */
    public boolean localFlag = false;//本次访问是否有命中本地资源

    /**
     * When conversion is on and convertToReal gives a non-empty URL, the view loads that URL and
     * returning true cancels the original navigation; otherwise default handling decides.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view instanceof HyBoosterWebView && ((HyBoosterWebView) view).disableHyBooster()) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        String realUrl = Utils.convertToReal(url);
        if (!TextUtils.isEmpty(realUrl)) {
            view.loadUrl(realUrl);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Returns a response built from a local file or a fallback download, or else the default,
     * which is null so that WebView fetches normally. Past the disable check, every path that
     * returns no response is counted as a miss.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (view instanceof HyBoosterWebView && ((HyBoosterWebView) view).disableHyBooster()) {
            return super.shouldInterceptRequest(view, url);
        }
        boolean miss = false;
        if (!TextUtils.isEmpty(url) && url.startsWith("http://") || url.startsWith("https://")) {
            URL parsedUrl = null;
            String urlWithoutQuery = url;
            try {
                parsedUrl = new URL(url);
                urlWithoutQuery = parsedUrl.getProtocol() + "://"
                        + parsedUrl.getHost() + parsedUrl.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // For a non-HTML request whose query-free URL itself maps to a local HTML file, the
            // key becomes that URL plus "/" plus the local path with the file scheme removed, and
            // this compound key is looked up next.
            if (!Utils.isHtml(url) && parsedUrl != null) {
                String referrerLocalUrl = HyBooster.convertToLocal(urlWithoutQuery);
                if (!TextUtils.isEmpty(referrerLocalUrl) && Utils.isHtml(referrerLocalUrl)) {
                    urlWithoutQuery = urlWithoutQuery + "/" + referrerLocalUrl.replaceAll(Constants.FILE_SCHEME, "");
                }
            }
            // Tries the query-free key first and then the full URL, so entries stored with a query
            // string can still match.
            String localUrl = HyBooster.convertToLocal(urlWithoutQuery);
            if (TextUtils.isEmpty(localUrl)) {
                localUrl = HyBooster.convertToLocal(url);
            }
            // Only mappings that start with the file scheme are served locally; an empty or other
            // mapping is a miss.
            if (!TextUtils.isEmpty(localUrl) && localUrl.startsWith(Constants.FILE_SCHEME)) {
                File localFile = null;
                try {
                    String fallbackUrl = "";
                    String localUrl4File = localUrl;
                    // a local entry may have the form "localFileUrl,fallbackUrl"
                    if (localUrl.contains(",")) {
                        localUrl4File = localUrl.split(",")[0];
                        if (!localUrl4File.startsWith(Constants.FILE_SCHEME)) {
                            localUrl4File = localUrl4File + Constants.FILE_SCHEME;
                        }
                        // The text after the first comma is the fallback URL; anything after a
                        // second comma is ignored.
                        fallbackUrl = localUrl.split(",")[1];
                    }
                    URL localFileUrl = new URL(localUrl4File);
                    localFile = new File(localFileUrl.getPath());
                    String extension = MimeTypeMap.getFileExtensionFromUrl(localFile.getName());
                    String mimeType = MImeUtils.guessMimeTypeFromExtension(extension);
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "*/*";
                    }
                    // An existing file counts as a hit: the hit monitor is told first, then the
                    // file stream is returned. If opening it throws, the request becomes a miss.
                    if (localFile.exists()) {
                        try {
                            if (HyBooster.INSTANCE.getHitMonitor() != null) {
                                HyBooster.INSTANCE.getHitMonitor().onHit(url,localFile.getAbsolutePath());
                            }
                            hitCount++;
                            localFlag = true;
                            return new WebResourceResponse(mimeType, "utf-8", new FileInputStream(localFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                            miss = true;
                            Log.e(Constants.TAG,localFile.getAbsolutePath() + ";" + e.getMessage());
                        }
                    } else {
                        // With no file on disk, the fallback URL is fetched synchronously through
                        // the shared OkHttpClient, and its body is streamed back under the local
                        // file's MIME type. Without a fallback, or if the fetch fails, the request
                        // is a miss.
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            try {
                                Request request = new Request.Builder()
                                        .url(fallbackUrl)
                                        .build();
                                OkHttpClient okHttpClient = HyBooster.INSTANCE.getOkHttpClient();
                                InputStream byteStream = okHttpClient.newCall(request).execute().body().byteStream();
                                return new WebResourceResponse(mimeType, "utf-8", byteStream);
                            } catch (Exception e) {
                                miss = true;
                                e.printStackTrace();
                            }
                        } else {
                            miss = true;
                        }
                    }
                } catch (MalformedURLException e) {
                    miss = true;
                    e.printStackTrace();
                }
            } else {
                miss = true;
            }
        } else {
            miss = true;
        }
        // Each miss is reported to the hit monitor when one is set and adds to missCount; the
        // default handler then loads the request.
        if (miss) {
            if (HyBooster.INSTANCE.getHitMonitor() != null) {
                HyBooster.INSTANCE.getHitMonitor().onMiss(url);
            }
            missCount++;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The start time feeds the wall-clock path used below API 19, and the normalised URL is
        // what onPageFinished must match before it reports anything.
        mStart = System.currentTimeMillis();
        mPageStartUrl = url;
        try {
            URL parsedUrl = new URL(url);
            mPageStartUrl = parsedUrl.getProtocol() + "://"
                    + parsedUrl.getHost() + parsedUrl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Normalised the same way as in onPageStarted, so a page started with ?a=1 still matches
        // when it finishes.
        String urlWithoutQuery = url;
        try {
            URL parsedUrl = new URL(url);
            urlWithoutQuery = parsedUrl.getProtocol() + "://"
                    + parsedUrl.getHost() + parsedUrl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // On API 19 and up, timing comes from the page's own performance data; below that, elapsed
        // time is sent only when a speed monitor is set and the URLs match, and then mPageStartUrl
        // is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJSGetPerformance(view, url);
        } else if (HyBooster.INSTANCE.getSpeedMonitor() != null && !TextUtils.isEmpty(mPageStartUrl) && mPageStartUrl.equals(urlWithoutQuery)) {
            //页面load时间统计
            WebViewPerformance webViewPerformance = new WebViewPerformance();
            webViewPerformance.url = url;
            // For example, a start at 1000 ms and a finish at 1850 ms give a pageLoadTime of 850.
            webViewPerformance.pageLoadTime = System.currentTimeMillis() - mStart;
            webViewPerformance.localFlag = localFlag;
            HyBooster.INSTANCE.getSpeedMonitor().onEnd(webViewPerformance);
            mPageStartUrl = "";
        }
        // Resource counts are sent only for a matching page in a HyBoosterWebView with conversion
        // on and at least one local hit. Only then are the counters and localFlag reset; otherwise
        // they keep building into the next page.
        if (!TextUtils.isEmpty(mPageStartUrl) && mPageStartUrl.equals(urlWithoutQuery) && shouldTrack(view, urlWithoutQuery)) {
            HyBooster.INSTANCE.getTrackListener().onResourceCountTrack(url, missCount, hitCount);
            missCount = 0;
            hitCount = 0;
            localFlag = false;
        }
        super.onPageFinished(view, url);
    }

    /**
     * Asks the page for loadEventEnd first; if the result is empty, "null" or zero, the load event
     * has not ended and nothing is sent. Otherwise five timing differences are requested, each
     * callback filling one field of the same record and calling track. mPageStartUrl is cleared as
     * soon as the requests are sent, before their results come back.
     */
    private void evaluateJSGetPerformance(final WebView view, final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!TextUtils.isEmpty(mPageStartUrl)) {
                final WebViewPerformance webViewPerformance = new WebViewPerformance();
                webViewPerformance.url = url;
                webViewPerformance.localFlag = localFlag;
                webViewPerformance.byJs = true;
                view.evaluateJavascript("javascript:window.performance.timing.loadEventEnd", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // "null" when the page has no timing to give
                        if (!TextUtils.isEmpty(value) && !"null".equals(value) && Double.parseDouble(value) != 0d) {
                            //页面加载时长
                            view.evaluateJavascript(GET_PAGE_LOAD_TIME, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // For example, loadEventStart 5200 and navigationStart 4000
                                    // give a pageLoadTime of 1200 ms.
                                    webViewPerformance.pageLoadTime = Double.parseDouble(value);
                                    track(webViewPerformance);
                                }
                            });
                            //当前页面Dom树解析时间
                            view.evaluateJavascript(GET_DOM_INTERACTIVE_TIME, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    webViewPerformance.domInteractiveTime = Double.parseDouble(value);
                                    track(webViewPerformance);
                                }
                            });
                            //当前DOM结构加载时间
                            view.evaluateJavascript(GET_DOM_CONTENT_LOAD_TIME, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    webViewPerformance.domContentLoadTime = Double.parseDouble(value);
                                    track(webViewPerformance);
                                }
                            });
                            //页面html、css js加载完成（与元素显示无关）的时间
                            view.evaluateJavascript(GET_DOM_COMPLETE_TIME, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    webViewPerformance.domCompleteTime = Double.parseDouble(value);
                                    track(webViewPerformance);
                                }
                            });
                            //页面下载时间
                            view.evaluateJavascript(GET_PAGE_DOWNLOAD_TIME, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    webViewPerformance.pageDownloadTime = Double.parseDouble(value);
                                    track(webViewPerformance);
                                }
                            });
                            mPageStartUrl = "";
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs once per timing callback on the same shared record, so the record is passed to the
     * speed monitor each time isValid returns true and a monitor is set.
     */
    private void track(WebViewPerformance webViewPerformance){
        if (webViewPerformance.isValid() && HyBooster.INSTANCE.getSpeedMonitor() != null){
            HyBooster.INSTANCE.getSpeedMonitor().onEnd(webViewPerformance);
        }
    }

    /**
     * do we need to track
     */
    private boolean shouldTrack(WebView view, String urlWithoutQuery) {
        boolean track = false;
        if (view instanceof HyBoosterWebView) {
            // Plain WebViews are never tracked; a HyBoosterWebView is tracked only with conversion
            // on and a local hit recorded. The URL argument is not used.
            track = !((HyBoosterWebView) view).disableHyBooster() && localFlag;
        }
        return track;
    }

}
