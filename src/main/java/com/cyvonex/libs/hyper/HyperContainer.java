package com.cyvonex.libs.hyper;

/**
 * What hosts a page for the built-in modules: its history and the host's listeners.
 */
public interface HyperContainer {
    boolean canGoBack();

    void goBack();

    FinishListener getFinishListener();

    LoadingListener getLoadingListener();
}
