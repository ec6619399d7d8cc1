// Stand-in for the Seminole RTC SDK's network observer base: connection state changes.
package com.cyvonex.seminole;

public class ISNetworkObserver {
    public void onConnectionState(LinkState state, String ip) {
    }
}
