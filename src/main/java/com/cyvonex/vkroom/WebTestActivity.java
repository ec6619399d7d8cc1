/*
 * Shows the page given by the "url" intent extra in a WebView with JavaScript, DOM storage, app
 * cache and autoplay enabled. Before loading, it hands the stored account cookie to
 * JoinRoomHelper, but only when the page's host equals the host of the app's H5 or API base
 * address. Mixed HTTP content on HTTPS pages is refused.
 */
package com.cyvonex.vkroom;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.helper.JoinRoomHelper;
import com.cyvonex.vkroom.net.VKRoomReq;

public class WebTestActivity extends AppCompatActivity {
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);
        // Set by TestActivity under the key "url"; the whole screen depends on it.
        url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.web);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets media in the page start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Pages can be inspected only in a debuggable build, as HyperEngine allows it.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        String cookie = AccountManager.getCookie();
        // The account token goes only to the app's own H5 and API hosts, not to any other URL.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals(Uri.parse(VKRoomReq.getH5HostEnv()).getHost())
                || host.equals(Uri.parse(VKRoomReq.getHostEnv()).getHost()))) {
            // Done before loadUrl so that the first request for the page can already carry the
            // token.
            JoinRoomHelper.setCookie(cookie,url);
        }
        webView.loadUrl(url);
    }
}
