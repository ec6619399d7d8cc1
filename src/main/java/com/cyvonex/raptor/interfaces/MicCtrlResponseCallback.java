/*
 * A single callback that receives the mic control response as a raw string.
 */
package com.cyvonex.raptor.interfaces;

public interface MicCtrlResponseCallback {

    void onMicCtrlResponse(String response);
}
