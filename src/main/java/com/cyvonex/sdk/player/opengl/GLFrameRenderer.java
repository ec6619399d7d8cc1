/*
 * Draws planar YUV frames through a GLProgram onto a GLSurfaceView. update(w, h) sizes three plane
 * buffers: a full-size Y plane, and U and V planes each a quarter of that. update(y, u, v) copies
 * each frame's bytes into them and requests a render. onDrawFrame, on the GL thread, rewinds the
 * buffers and hands them to prog to upload and draw. The planes and video size are shared across
 * threads under the renderer's own lock, and update(w, h) must come first, or the planes stay null
 * and frame data is dropped.
 */
package com.cyvonex.sdk.player.opengl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private GLSurfaceView mTargetSurface;
    private GLProgram prog = new GLProgram(0);

    private int mVideoWidth;
    private int mVideoHeight;

    private ByteBuffer yPlane;
    private ByteBuffer uPlane;
    private ByteBuffer vPlane;

    public GLFrameRenderer(GLSurfaceView surface) {
        mTargetSurface = surface;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Utils.LOGD("GLFrameRenderer :: onSurfaceCreated");
        prog.setupTexttures();
        if (!prog.isProgramBuilt()) {
            prog.buildProgram();
            Utils.LOGD("GLFrameRenderer :: buildProgram done");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Utils.LOGD("GLFrameRenderer :: onSurfaceChanged");
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        synchronized (this) {
            if (yPlane != null) {
                // put() leaves each position at the end of the written bytes, so they are rewound
                // to the start before being handed to prog.
                yPlane.position(0);
                uPlane.position(0);
                vPlane.position(0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                try {
                    // An exception here is printed and the frame is still drawn.
                    prog.buildTextures(yPlane, uPlane, vPlane, mVideoWidth, mVideoHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prog.drawFrame();
            }
        }
    }

    public void update(int w, int h) {
        if (w > 0 && h > 0) {
            // Reallocates when the width or the height differs from the current size.
            if (w != mVideoWidth || h != mVideoHeight) {
                Utils.LOGD("INIT E");
                // For 640x480 this gives 307200 Y bytes and 76800 bytes each for U and V; for
                // sizes not divisible by four, the quarter is rounded down.
                int yarraySize = w * h;
                int uvarraySize = yarraySize / 4;
                synchronized (this) {
                    mVideoWidth = w;
                    mVideoHeight = h;
                    yPlane = ByteBuffer.allocate(yarraySize);
                    uPlane = ByteBuffer.allocate(uvarraySize);
                    vPlane = ByteBuffer.allocate(uvarraySize);
                }
            }
        }

    }

    public void update(byte[] ydata, byte[] udata, byte[] vdata) {
        synchronized (this) {
            if (yPlane != null) {
                // clear() only resets position and limit, so a shorter array leaves the previous
                // frame's bytes past its end, and a longer one throws BufferOverflowException.
                yPlane.clear();
                yPlane.put(ydata);
            }

            if (uPlane != null) {
                uPlane.clear();
                uPlane.put(udata);
            }

            if (vPlane != null) {
                vPlane.clear();
                vPlane.put(vdata);
            }
        }

        mTargetSurface.requestRender();

    }
}
