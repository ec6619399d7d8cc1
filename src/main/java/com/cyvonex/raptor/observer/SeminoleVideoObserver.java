/*
 * Forwards remote and preview video frames from the engine to a SeminoleCallBack, and does nothing
 * when none was given.
 */
package com.cyvonex.raptor.observer;

import com.cyvonex.raptor.SeminoleCallBack;
import com.cyvonex.seminole.ISVideoFrame;
import com.cyvonex.seminole.ISVideoObserver;

/**
 * @Description:        Seminole-视频观察者
 */
public class SeminoleVideoObserver extends ISVideoObserver {

    SeminoleCallBack callBack;

    public SeminoleVideoObserver(SeminoleCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onRemoteVideoFrame(String uid, ISVideoFrame frame) {
        if (callBack != null) {
            callBack.onRemoteVideoFrame(uid, frame);
        }
    }

    @Override
    public void onPriviewVideoFrame(String uid, ISVideoFrame frame) {
        if (callBack != null) {
            callBack.onPriviewVideoFrame(uid, frame);
        }
    }

    @Override
    public ISVideoFrame onPreProcessPriviewVideoFrame(String uid, ISVideoFrame frame) {
        // The preprocess hook returns whatever frame the callback returns. With no callback it
        // returns null rather than the input frame.
        return callBack == null ? null : callBack.onPreProcessPriviewVideoFrame(uid, frame);
    }
}
