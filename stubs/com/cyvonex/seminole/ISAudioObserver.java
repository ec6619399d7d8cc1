// Stand-in for the Seminole RTC SDK's audio observer base: remote audio frames.
package com.cyvonex.seminole;

public class ISAudioObserver {
    public void onRemoteAudioFrame(String uid, ISAudioFrame frame) {
    }
}
