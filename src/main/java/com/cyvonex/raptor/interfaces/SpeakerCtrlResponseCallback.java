/*
 * A single callback that receives the speaker control response as a raw string.
 */
package com.cyvonex.raptor.interfaces;

public interface SpeakerCtrlResponseCallback {

    void onSpeakerCtrlResponse(String response);
}
