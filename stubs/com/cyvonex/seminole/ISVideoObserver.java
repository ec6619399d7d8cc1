// Stand-in for the Seminole RTC SDK's video observer base: remote and local preview frames.
package com.cyvonex.seminole;

public class ISVideoObserver {
    public void onRemoteVideoFrame(String uid, ISVideoFrame frame) {
    }

    public void onPriviewVideoFrame(String uid, ISVideoFrame frame) {
    }

    /** A non-null result replaces the preview frame. */
    public ISVideoFrame onPreProcessPriviewVideoFrame(String uid, ISVideoFrame frame) {
        return null;
    }
}
