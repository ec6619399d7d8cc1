package com.cyvonex.raptor.interfaces;

/**
 * App-level data from the engine.
 */
public interface AppCmdCallback {

    void onAppData(String cmd, int error, String data);
}
