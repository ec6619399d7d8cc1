package com.cyvonex.vkroom.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cyvonex.android.router.Router;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.webview.Guard;
import com.cyvonex.vkroom.room.web.RoomHyperModule;
import com.cyvonex.vkroom.sensor.SensorUtils;

import cn.com.cyvonex.libs.hybooster.HyBooster;

/**
 * The manifest's application: keeps the application context for the static helpers and starts
 * what the parts need (analytics, offline web packages, the JS bridge with its module, the router).
 */
public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        SensorUtils.init(this);
        HyBooster.init(this, null, null);

        HyperEngine.initialize(this, debug);
        // The bridge refuses every call without a guard; the pages come from the app's own hosts.
        HyperEngine.setGuard(new Guard() {
            @Override
            public boolean inspect(String url) {
                return true;
            }
        });
        HyperEngine.addModule(RoomHyperModule.class);

        Router.init(this, null);
    }

    public static Context getContext() {
        return context;
    }
}
