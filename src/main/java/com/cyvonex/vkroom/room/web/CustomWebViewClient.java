package com.cyvonex.vkroom.room.web;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cyvonex.libs.hyper.webview.HyperWebViewClient;

/**
 * Forwards page lifecycle events to a WebViewDisplay after the base client has done its own
 * handling.
 */
public class CustomWebViewClient extends HyperWebViewClient {

    private WebViewDisplay display;

    public CustomWebViewClient(WebViewDisplay display) {
        this.display = display;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        // The base client runs first, so the display only reacts once the default page-start
        // handling is done.
        display.onPageStarted(url, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        display.onPageFinished();
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // This overload also fires for subresource failures, such as an image or a script. Only a
        // failure of the page itself is reported to the display as a page error.
        if (webResourceRequest.isForMainFrame()) {
            display.onPageError();
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

}
