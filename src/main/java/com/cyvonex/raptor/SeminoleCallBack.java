/*
 * Event contract for the engine side: RaptorImpl builds one anonymous implementation and passes it
 * to the log, event loop and observers it creates in createEngine, and that implementation routes
 * each event to the matching registered listener.
 */
package com.cyvonex.raptor;

import com.cyvonex.raptor.interfaces.NetWorkCallBack;
import com.cyvonex.seminole.ISAudioFrame;
import com.cyvonex.seminole.ISVideoFrame;

public interface SeminoleCallBack {
    void onCoreInitState(String module);

    void onClassroomState(String state);

    void onCameraCtrlResponse(String cmdinfo);

    void onMicCtrlResponse(String cmdinfo);

    void onSpeakerCtrlResponse(String cmdInfo);

    void onAppData(String cmdinfo, int resutl, String message);

    void onRemoteAudioFrame(String destId, ISAudioFrame audioFrame);

    void onRemoteAudioVolume(String destId, int volume);

    void onRemoteVideoFrame(String destId, ISVideoFrame videoFrame);

    void onPriviewVideoFrame(String destId, ISVideoFrame videoFrame);

    /**
     * The only method with a return value; RaptorImpl's implementation returns null.
     */
    ISVideoFrame onPreProcessPriviewVideoFrame(String destId, ISVideoFrame videoFrame);

    void sc(String module, String log);

    void onConnectionState(NetWorkCallBack.LinkState linkState, String linkMessage);

    void onSignalState(String userId, int cmd, String data);

    void onRemoteAppData(String userId, int cmd, String data);
}
