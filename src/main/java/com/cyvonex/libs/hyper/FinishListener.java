package com.cyvonex.libs.hyper;

/**
 * Told when the page goes back with no history left, so the host can close.
 */
public interface FinishListener {
    void onFinish();
}
