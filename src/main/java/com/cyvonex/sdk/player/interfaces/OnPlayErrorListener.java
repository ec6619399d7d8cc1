package com.cyvonex.sdk.player.interfaces;

/**
 * Told of player errors on the UI thread. Code 1: the AudioTrack could not be initialised.
 */
public interface OnPlayErrorListener {

    void onError(int code);
}
