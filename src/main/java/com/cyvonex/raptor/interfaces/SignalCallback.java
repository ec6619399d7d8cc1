package com.cyvonex.raptor.interfaces;

/**
 * Signal state and app data from remote users.
 */
public interface SignalCallback {

    void onSignalState(String userId, int cmd, String data);

    void onRemoteAppData(String userId, int code, String data);
}
