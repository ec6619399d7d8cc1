package com.cyvonex.raptor.observer;

import com.cyvonex.raptor.SeminoleCallBack;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.seminole.ISLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:        日志观察者
 */
public class SeminoleVKLog extends ISLogger {

    /**
     * Only sc and sc1 use this; the other levels go to L alone.
     */
    SeminoleCallBack callBack;

    public SeminoleVKLog(SeminoleCallBack callBack) {
        this.callBack=callBack;
    }

    @Override
    public void warn(String s, String s1) {
        L.w(s, s1);
    }

    @Override
    public void debug(String s, String s1) {
        L.d(s, s1);
    }

    @Override
    public void error(String s, String s1) {
        L.e(s, s1);
    }

    @Override
    public void info(String s, String s1) {
        L.i(s, s1);
    }

    @Override
    public void verbose(String s, String s1) {
        L.v(s, s1);
    }

    @Override
    public void sc(String s, String s1) {
        L.i(s, s1);
        if (callBack == null)
            return;
        callBack.sc(s,s1);
    }


    @Override
    public void sc1(String s) {
        // Forwards with an empty second argument, so it is logged and passed on like sc.
        sc(s,"");
    }

    @Override
    public void event(String eventName, HashMap<String, String> params) {
        String log = "event - " + eventName +", ";
        // A null params map throws here; HashMap order is unspecified, so pairs are logged in no
        // fixed order.
        for (Map.Entry<String, String> item : params.entrySet()) {
            String val = item.getValue();
            String key = item.getKey();
            log += "key = " + key + " value = " + val;
        }
        L.d(log);
    }
}
