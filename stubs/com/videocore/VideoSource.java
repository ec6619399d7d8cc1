// Stand-in for the RTC SDK's camera video source (capture device, encoder and EGL); it captures nothing here.
package com.videocore;

import android.content.Context;

import org.vkrtc.VideoCapturer;

public class VideoSource {
    private final Egl mRootEglBase = new Egl();

    public VideoSource(Context context, VideoConfig config, VideoCapturer capturer, LocalVideoSink sink) {
    }

    public Egl getRootEglBase() {
        return mRootEglBase;
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
        mRootEglBase.destroy();
    }

    public void switchCamera() {
    }
}
