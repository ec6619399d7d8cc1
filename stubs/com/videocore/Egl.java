// Stand-in for the RTC SDK's shared EGL context holder; it holds no context here.
package com.videocore;

import android.opengl.EGL14;
import android.opengl.EGLContext;

public class Egl {
    public EGLContext getEglBaseContext() {
        return EGL14.EGL_NO_CONTEXT;
    }

    public void destroy() {
    }
}
