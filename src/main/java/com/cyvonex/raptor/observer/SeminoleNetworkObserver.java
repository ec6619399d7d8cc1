/*
 * Forwards the engine's connection-state events to a SeminoleCallBack, and does nothing when none
 * was given.
 */
package com.cyvonex.raptor.observer;

import com.cyvonex.raptor.SeminoleCallBack;
import com.cyvonex.raptor.interfaces.NetWorkCallBack;
import com.cyvonex.seminole.ISNetworkObserver;
import com.cyvonex.seminole.LinkState;

/**
 * @Description:        Seminole-网络观察者
 */
public class SeminoleNetworkObserver extends ISNetworkObserver {

    SeminoleCallBack callBack;

    public SeminoleNetworkObserver(SeminoleCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onConnectionState(LinkState state, String ip) {
        if (callBack != null) {
            // Conversion goes by constant name, so both LinkState enums must keep matching names,
            // since valueOf throws on a name its enum lacks.
            callBack.onConnectionState(NetWorkCallBack.LinkState.valueOf(state.name()), ip);
        }
    }
}
