package com.cyvonex.raptor.observer;

import android.os.Handler;
import android.os.Looper;

import com.cyvonex.raptor.SeminoleCallBack;
import com.cyvonex.seminole.ISEventLoop;

/**
 * @Description:        Seminole-事件循环: runs the engine's callbacks on the main thread, so
 *                      observers may touch views and the WebView.
 */
public class SeminoleVKEventLoop extends ISEventLoop {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SeminoleVKEventLoop(SeminoleCallBack callBack) {
    }

    @Override
    public void post(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }
}
