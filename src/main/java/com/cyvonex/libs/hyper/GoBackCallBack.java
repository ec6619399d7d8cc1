package com.cyvonex.libs.hyper;

/**
 * Lets the host carry out the page's history.go(n).
 */
public interface GoBackCallBack {
    void onCallGoBack(int n);
}
