// Stand-in for the Seminole RTC SDK's event loop base: the engine runs every callback and its media clock through it.
package com.cyvonex.seminole;

public class ISEventLoop {
    /** Runs task after delayMillis on the app's chosen thread. */
    public void post(Runnable task, long delayMillis) {
    }
}
