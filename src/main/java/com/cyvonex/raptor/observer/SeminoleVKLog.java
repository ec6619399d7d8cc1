/*
 * Routes the Seminole SDK's logging into the app's L wrapper, mapping each level method onto the
 * matching L call. sc also hands the module and message to the SeminoleCallBack when one was
 * supplied. event flattens its parameters into a single debug line.
 */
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

    SeminoleCallBack callBack;

    public SeminoleVKLog(SeminoleCallBack callBack) {
        this.callBack=callBack;
    }

    @Override
    public void warn(String tag, String msg) {
        L.w(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        L.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        L.e(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        L.i(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        L.v(tag, msg);
    }

    @Override
    public void sc(String module, String msg) {
        L.i(module, msg);
        if (callBack == null)
            return;
        callBack.sc(module,msg);
    }


    @Override
    public void sc1(String msg) {
        // The one message becomes the module argument and an empty string becomes the message, so
        // the text is logged as the tag.
        sc(msg,"");
    }

    @Override
    public void event(String eventName, HashMap<String, String> params) {
        String log = "event - " + eventName +", ";
        // Pairs are appended with no separator between them; for example event "x" with {a=1} logs
        // "event - x, key = a value = 1". A null params map throws NullPointerException here.
        for (Map.Entry<String, String> item : params.entrySet()) {
            String val = item.getValue();
            String key = item.getKey();
            log += "key = " + key + " value = " + val;
        }
        L.d(log);
    }
}
