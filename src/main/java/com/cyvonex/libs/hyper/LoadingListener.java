package com.cyvonex.libs.hyper;

/**
 * Shows and hides the host's loading indicator for the page.
 */
public interface LoadingListener {
    void onStart();

    void onStop();
}
