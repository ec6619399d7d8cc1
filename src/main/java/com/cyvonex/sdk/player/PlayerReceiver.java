/*
 * Feeds PCM audio into an AudioPlayer and forwards video frames and online/offline events to a
 * PushVideoListener. Audio is set up lazily: the first pushPcmData while status is not S_PLAYING
 * initializes the player and opens its queue loop, and later pushes only enqueue. stop() only
 * changes status, so the next push re-runs init. AudioPlayer answers that at once while it is
 * still ready, and after release() it builds a new track and thread. Errors reach the listener on
 * the main thread through handler.
 */
package com.cyvonex.sdk.player;

import android.os.Handler;
import android.os.Looper;

import com.cyvonex.sdk.player.interfaces.IPlay;
import com.cyvonex.sdk.player.interfaces.OnPlayErrorListener;
import com.cyvonex.sdk.player.interfaces.PushVideoListener;

public class PlayerReceiver implements IPlay {
    public static final int S_IDLE = -1;
    public static final int S_INIT = 0;
    public static final int S_PLAYING = 1;
    public static final int S_STOP = 3;
    public static final int S_RELEASE = 4;
    private String TAG = PlayerReceiver.class.getSimpleName();
    private AudioPlayer audioPlayer;
    private PushVideoListener pushVideoListener;
    private OnPlayErrorListener errorListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    int status = S_IDLE;

    private void init() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // A failed init posts error code 1, but status still advances and the push still queues
        // its data.
        if (!audioPlayer.init()) {
            handlePlayError(1);
        }
        status = S_INIT;
    }


    @Override
    public void start() {

    }

    @Override
    public void pushPcmData(int mode, byte[] data) {
        if (status != S_PLAYING) {
            init();
            audioPlayer.start();
            status = S_PLAYING;
        }
        // AudioPlayer.post queues data only when mode is 0; any other mode drops it.
        audioPlayer.post(mode, data);
    }

    /**
     * 显示视频数据
     *
     * @param data
     * @param width
     * @param height
     */
    @Override
    public void pushVideoData(byte[] data, int width, int height) {
        if (pushVideoListener != null) {
            pushVideoListener.pushVideoData(data, width, height);
        }
    }


    public void setPushVideoCallBack(PushVideoListener pushVideoListener) {
        this.pushVideoListener = pushVideoListener;
    }


    @Override
    public void setOnPlayErrorListener(OnPlayErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void stop() {
        status = S_STOP;
    }

    /**
     * 释放所有的资源
     */
    @Override
    public void release() {
        status = S_RELEASE;
        if (audioPlayer != null) {
            // stop() pauses and flushes the track and ends the queue loop; release() then
            // interrupts the thread and frees the track. Error callbacks not yet run are dropped
            // below.
            audioPlayer.stop();
            try {
                audioPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLine() {
        pushVideoListener.onLine();
    }

    @Override
    public void offLine() {
        pushVideoListener.offLine();
    }

    /**
     * 错误回调
     *
     * @param codeError
     */
    private void handlePlayError(final int codeError) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(codeError);
                }
            }
        });
    }

}
