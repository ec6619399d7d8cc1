// Stand-in for the RTC SDK's remote video sink that draws a user's decoded video into up to six renderers.
package com.videocore;

import org.vkrtc.SurfaceViewRenderer;

public class RemoteVideoSink {
    public void addObserver(String uid, SurfaceViewRenderer view1, SurfaceViewRenderer view2, SurfaceViewRenderer view3,
                            SurfaceViewRenderer view4, SurfaceViewRenderer view5, SurfaceViewRenderer view6) {
    }
}
