// Stand-in for the Seminole RTC SDK's connection state enum, reported to ISNetworkObserver.
package com.cyvonex.seminole;

public enum LinkState {
    CONNECTED, DISCONNECTED
}
