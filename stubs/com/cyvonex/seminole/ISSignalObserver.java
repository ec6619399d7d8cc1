// Stand-in for the Seminole RTC SDK's signal observer base: signal state and remote app data.
package com.cyvonex.seminole;

public class ISSignalObserver {
    public void onSignalState(String uid, int cmd, String data) {
    }

    public void onRemoteAppData(String uid, int code, String data) {
    }
}
