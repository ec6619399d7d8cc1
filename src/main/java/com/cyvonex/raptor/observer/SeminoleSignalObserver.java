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
    public void onSignalState(String s, int i, String s1) {
        // Without a callback, signal events are dropped; state changes are not even logged.
        if (callBack == null)
            return;
        callBack.onSignalState(s, i, s1);
    }

    @Override
    public void onRemoteAppData(String s, int i, String s1) {
        // The full payload is logged before the null check.
        L.i("onRemoteAppData----"+s+"----appdata:"+s1);
        if (callBack == null)
            return;
        callBack.onRemoteAppData(s, i, s1);
    }
}
