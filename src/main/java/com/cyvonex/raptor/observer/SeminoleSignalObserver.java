/*
 * Relays signalling events from the Seminole SDK to a SeminoleCallBack. State changes pass
 * straight through, while remote app data is logged first. Both are dropped when no callback was
 * given.
 */
package com.cyvonex.raptor.observer;

import com.cyvonex.raptor.SeminoleCallBack;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.seminole.ISSignalObserver;

/**
 * @Description:        Seminole-通讯中间件观察者
 */
public class SeminoleSignalObserver extends ISSignalObserver {

    SeminoleCallBack callBack;

    public SeminoleSignalObserver(SeminoleCallBack callBack) {
        this.callBack=callBack;
    }

    @Override
    public void onSignalState(String userId, int cmd, String data) {
        if (callBack == null)
            return;
        // Unlike onRemoteAppData, signal state changes are not written to the log before
        // forwarding.
        callBack.onSignalState(userId, cmd, data);
    }

    @Override
    public void onRemoteAppData(String userId, int code, String data) {
        L.i("onRemoteAppData----"+userId+"----appdata:"+data);
        if (callBack == null)
            return;
        callBack.onRemoteAppData(userId, code, data);
    }
}
