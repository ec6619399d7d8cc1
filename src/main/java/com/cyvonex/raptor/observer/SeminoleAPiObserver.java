/*
 * Adapts the Seminole API observer to the app's SeminoleCallBack. Each overridden event first logs
 * its arguments through L, then passes them unchanged to the callback given to the constructor.
 * When that callback is null, events are only logged and go no further.
 */
package com.cyvonex.raptor.observer;

import com.cyvonex.raptor.SeminoleCallBack;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.seminole.ISApiObserver;

/**
 * @Description:        Seminole-ApiObserver
 */
public class SeminoleAPiObserver extends ISApiObserver {

    /**
     * Receiver of every forwarded event. It is set once in the constructor and checked for null
     * before each forward.
     */
    SeminoleCallBack callBack;

    public SeminoleAPiObserver(SeminoleCallBack callBack) {
        this.callBack=callBack;
    }

    @Override
    public void onClassroomState(String state) {
        L.i("onClassroomState:"+state);
        if (callBack != null)
            callBack.onClassroomState(state);
    }

    @Override
    public void onCoreInitState(String state) {
        L.i("onCoreInitState"+state);
        if (callBack != null)
            callBack.onCoreInitState(state);
    }

    @Override
    public void onCameraCtrlResponse(String response) {
        L.i("onCameraCtrlResponse:"+response);
        if (callBack != null)
            callBack.onCameraCtrlResponse(response);
    }

    @Override
    public void onMicCtrlResponse(String response) {
        L.i("onMicCtrlResponse:"+response);
        if (callBack != null)
            callBack.onMicCtrlResponse(response);
    }

    @Override
    public void onSpeakerCtrlResponse(String response) {
        L.i("onSpeakerCtrlResponse:"+response);
        if (callBack != null)
            callBack.onSpeakerCtrlResponse(response);
    }


    @Override
    public void onAppData(String cmd, int error, String data) {
        // The log text starts with the onClassroomState label and includes cmd and data but not
        // error; the callback still receives all three.
        L.i("onClassroomState: onAppDatav    "+cmd+"     ;   "+data);
        if (callBack != null) {
            callBack.onAppData(cmd, error, data);
        }
    }

}
