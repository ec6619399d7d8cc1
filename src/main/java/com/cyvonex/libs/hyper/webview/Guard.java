package com.cyvonex.libs.hyper.webview;

/**
 * Decides whether a page may run bridge commands. Required: commands throw while none is set.
 */
public interface Guard {
    boolean inspect(String url);
}
