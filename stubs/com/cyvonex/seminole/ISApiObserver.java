// Stand-in for the Seminole RTC SDK's API observer base: the engine calls these, the app overrides them.
package com.cyvonex.seminole;

public class ISApiObserver {
    public void onClassroomState(String state) {
    }

    public void onCoreInitState(String state) {
    }

    public void onCameraCtrlResponse(String response) {
    }

    public void onMicCtrlResponse(String response) {
    }

    public void onSpeakerCtrlResponse(String response) {
    }

    public void onAppData(String cmd, int error, String data) {
    }
}
