/*
 * A single callback that receives the classroom state as a raw string.
 */
package com.cyvonex.raptor.interfaces;

public interface ClassroomStateCallback {

    void onClassroomState(String state);
}
