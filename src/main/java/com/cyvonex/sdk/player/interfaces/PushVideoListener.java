package com.cyvonex.sdk.player.interfaces;

/**
 * Receives what PlayerReceiver passes on for display: video data and the stream's line events.
 */
public interface PushVideoListener {

    void pushVideoData(byte data[], int width, int height);

    void onLine();

    void offLine();
}
