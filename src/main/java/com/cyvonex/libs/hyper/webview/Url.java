/*
 * Mutable holder that an interceptor receives and returns. It carries the URL to continue with and
 * a flag, true by default, whose clearing makes HyperWebViewClient treat the URL as handled.
 */
package com.cyvonex.libs.hyper.webview;

public class Url {
    private String url;
    private boolean shouldContinueProcess = true;

    public static Url create(String url) {
        Url u = new Url();
        u.setUrl(url);
        return u;
    }

    public boolean shouldContinueProcess() {
        return shouldContinueProcess;
    }

    public void setShouldContinueProcess(boolean shouldContinueProcess) {
        this.shouldContinueProcess = shouldContinueProcess;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
