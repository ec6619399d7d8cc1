/*
 * Passes remote audio from the Seminole SDK to a SeminoleCallBack. The volume of each frame is
 * reported first, and the frame itself follows only when its buffer holds data.
 */
package com.cyvonex.raptor.observer;

import com.cyvonex.raptor.SeminoleCallBack;
import com.cyvonex.seminole.ISAudioFrame;
import com.cyvonex.seminole.ISAudioObserver;

/**
 * @Description:        Seminole-音频观察者
 */
public class SeminoleAudioObserver extends ISAudioObserver {

    SeminoleCallBack callBack;

    public SeminoleAudioObserver(SeminoleCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onRemoteAudioFrame(String uid, ISAudioFrame iAudioFrame) {
        // A null frame or a null callback means neither the volume nor the frame is reported.
        if (iAudioFrame != null && callBack != null) {
            int volum = iAudioFrame.getVolum();

            // Volume is reported before the buffer check, so a frame with a null or empty buffer
            // still updates the volume.
            callBack.onRemoteAudioVolume(uid,volum);

            if (iAudioFrame.getBuffer() == null || iAudioFrame.getBuffer().size() == 0) {
                return;
            }

            callBack.onRemoteAudioFrame(uid, iAudioFrame);

        } else {
            return;
        }
    }
}
