/*
 * A WebView that rewrites each page URL through Utils.convertToReal before loading it, and turns
 * on JavaScript along with file and content access. Both loadUrl overloads treat a null URL as an
 * empty string and pass file-scheme URLs through unchanged. When conversion gives an empty result,
 * they load the URL as given. A subclass can override disableHyBooster to skip the rewrite in this
 * view and in HyBoosterWebViewClient.
 */
package cn.com.cyvonex.libs.hybooster.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.cyvonex.libs.hybooster.Constants;
import cn.com.cyvonex.libs.hybooster.Utils;

import java.util.Map;

public class HyBoosterWebView extends WebView {


    public HyBoosterWebView(Context context) {
        super(context);
        // built in code, not inflated: the settings below are not applied otherwise
        onFinishInflate();
    }

    public HyBoosterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HyBoosterWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Settings are applied once inflation ends, so inflated views get them; the one-argument
     * constructor calls this itself. File and content access stay on, while pages loaded from file
     * URLs are barred from reading other file or cross-origin content; those two calls exist only
     * from API 16.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final WebSettings webSettings = getSettings();
        if (webSettings != null){
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            webSettings.setJavaScriptEnabled(true);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (url == null){
            url = "";
        }
        // A converted URL is loaded only when convertToReal returns a non-empty string;
        // file-scheme URLs are never converted.
        if (!url.startsWith(Constants.FILE_SCHEME) && !disableHyBooster()){
            String realUrl = Utils.convertToReal(url);
            if (!TextUtils.isEmpty(realUrl)){
                super.loadUrl(realUrl);
            }else {
                super.loadUrl(url);
            }
        }else {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url == null){
            url = "";
        }
        // Same routing as the one-argument overload; the headers go unchanged to whichever URL is
        // loaded.
        if (!url.startsWith(Constants.FILE_SCHEME) && !disableHyBooster()){
            String realUrl = Utils.convertToReal(url);
            if (!TextUtils.isEmpty(realUrl)){
                super.loadUrl(realUrl,additionalHttpHeaders);
            }else {
                super.loadUrl(url,additionalHttpHeaders);
            }
        }else {
            super.loadUrl(url,additionalHttpHeaders);
        }
    }

    /**
     * 禁用hybooster
     */
    public boolean disableHyBooster() {
        // Always false here, so conversion and local interception stay on unless a subclass
        // returns true.
        return false;
    }
}
