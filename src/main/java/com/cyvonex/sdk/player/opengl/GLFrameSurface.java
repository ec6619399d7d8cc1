/*
 * A GLSurfaceView that switches to on-demand rendering once attached to a window, so a frame is
 * drawn only when requestRender is called, as GLFrameRenderer.update(y, u, v) does.
 */
package com.cyvonex.sdk.player.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLFrameSurface(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        Utils.LOGD("surface onAttachedToWindow()");
        super.onAttachedToWindow();
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        Utils.LOGD("surface setRenderMode RENDERMODE_WHEN_DIRTY");
    }

}
