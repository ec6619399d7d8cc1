// Stand-in for the RTC SDK's capturer factory (camera 1, camera 2 and file sources); the sources capture nothing here.
package com.videocore;

import android.content.Context;

import org.vkrtc.CameraVideoCapturer;
import org.vkrtc.VideoCapturer;

public class VideoCapturers {
    public static VideoCapturer createCamera1Capturer(boolean captureToTexture, CameraVideoCapturer.CameraEventsHandler handler) {
        return new CameraVideoCapturer() {
        };
    }

    public static VideoCapturer createCamera2Capturer(Context context, CameraVideoCapturer.CameraEventsHandler handler) {
        return new CameraVideoCapturer() {
        };
    }

    public static VideoCapturer createFileVideoCapturer(String fileName) {
        return new VideoCapturer() {
        };
    }
}
