/*
 * Contract for a receiver of PCM audio and video frames that reports errors and relays
 * online/offline events; @Keep protects it from shrinking.
 */
package com.cyvonex.sdk.player.interfaces;

import android.support.annotation.Keep;

@Keep
public interface IPlay {

    void start();

    void pushVideoData(byte data[], int width, int height);

    void pushPcmData(int mode, byte data[]);

    void setOnPlayErrorListener(OnPlayErrorListener errorListener);

    void stop();

    void release();

    void onLine();

    void offLine();


}
