// Stand-in for the RTC SDK's local video sink that hands captured YUV pictures to a handler and the preview view; nothing is captured here.
package com.videocore;

import org.vkrtc.SurfaceViewRenderer;

public class LocalVideoSink {
    public interface LocalVideoHandler {
        void putYuvData(byte[] data);
    }

    public LocalVideoSink(LocalVideoHandler handler, SurfaceViewRenderer view) {
    }
}
