package com.cyvonex.libs.hyper.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.cyvonex.libs.hyper.DebugUtil;

/**
 * Records the page's console messages for the debug screens. A host's own chrome client extends
 * it to keep them.
 */
public class HyperWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        DebugUtil.trackConsoleLog(consoleMessage);
        return super.onConsoleMessage(consoleMessage);
    }
}
