// Stand-in for the RTC SDK's video renderer view (an EGL renderer on a SurfaceView); it draws nothing here.
package org.vkrtc;

import android.content.Context;
import android.opengl.EGLContext;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    public interface RendererEvents {
    }

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EGLContext sharedContext, RendererEvents events) {
    }

    public void release() {
    }
}
