package com.cyvonex.libs.hyper.webview;

/**
 * Sees every URL first; it may rewrite it or stop it (Url.setShouldContinueProcess(false)).
 */
public interface UrlInterceptor {
    Url process(Url location);
}
