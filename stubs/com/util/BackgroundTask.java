// Stand-in for the RTC SDK's keep-alive task while the engine runs; the JVM needs none, so it does nothing.
package com.util;

import android.content.Context;

public class BackgroundTask {
    public BackgroundTask(Context context) {
    }

    public void startBackgroundTask() {
    }

    public void stopBackgroundTask() {
    }
}
