/*
 * Receives a web view's page start, page finish and page error events.
 */
package com.cyvonex.vkroom.room.web;

import android.graphics.Bitmap;

public interface WebViewDisplay {

    void onPageStarted(String url, Bitmap bitmap);

    void onPageFinished();

    void onPageError();
}
