package com.cyvonex.raptor.interfaces;

/**
 * Connection state of the engine, with the address it concerns.
 */
public interface NetWorkCallBack {

    enum LinkState {
        CONNECTED, DISCONNECTED
    }

    void onConnectionState(LinkState state, String ip);
}
