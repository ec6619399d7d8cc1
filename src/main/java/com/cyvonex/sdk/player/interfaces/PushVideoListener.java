package com.cyvonex.sdk.player.interfaces;

/**
 * Receives what PlayerReceiver passes on for display: video data and the stream's line events.
 */
public interface PushVideoListener {

    void pushVideoData(byte data[], int offset, int len);

    void onLine();

    void offLine();
}
