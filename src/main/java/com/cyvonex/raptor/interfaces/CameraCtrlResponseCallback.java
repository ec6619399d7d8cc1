/*
 * A single callback that receives the camera control response as a raw string.
 */
package com.cyvonex.raptor.interfaces;

public interface CameraCtrlResponseCallback {

    void onCameraCtrlResponse(String response);
}
