// Stand-in for the Seminole RTC SDK's log sink base: the engine writes its log through it.
package com.cyvonex.seminole;

import java.util.HashMap;

public class ISLogger {
    public void warn(String tag, String msg) {
    }

    public void debug(String tag, String msg) {
    }

    public void error(String tag, String msg) {
    }

    public void info(String tag, String msg) {
    }

    public void verbose(String tag, String msg) {
    }

    public void sc(String module, String msg) {
    }

    public void sc1(String msg) {
    }

    public void event(String eventName, HashMap<String, String> params) {
    }
}
