package com.cyvonex.sdk.player.views;

import android.content.Context;

import com.cyvonex.sdk.player.PlayerReceiver;
import com.cyvonex.sdk.player.interfaces.IPlay;
import com.cyvonex.sdk.player.interfaces.PushVideoListener;
import com.cyvonex.sdk.player.opengl.GLFrameRenderer;
import com.cyvonex.sdk.player.opengl.GLFrameSurface;

/**
 * One user's stream: draws its planar YUV 4:2:0 frames through GLFrameRenderer and plays its PCM
 * through the PlayerReceiver it owns.
 */
public class GlVideoView extends GLFrameSurface implements PushVideoListener {

    private final GLFrameRenderer mRenderer;
    private final PlayerReceiver mPlayerReceiver = new PlayerReceiver();
    /** Whether the view hides when its stream goes off line. */
    private boolean mNeedGone = true;

    public GlVideoView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        mRenderer = new GLFrameRenderer(this);
        // Before attach: GLFrameSurface.onAttachedToWindow sets the render mode, which needs the renderer.
        setRenderer(mRenderer);
        mPlayerReceiver.setPushVideoCallBack(this);
    }

    public IPlay getIPlayT() {
        return mPlayerReceiver;
    }

    public void setNeedGone(boolean needGone) {
        mNeedGone = needGone;
    }

    @Override
    public void pushVideoData(byte[] data, int width, int height) {
        if (data == null) {
            return;
        }
        int ySize = width * height;
        byte[] y = new byte[ySize];
        byte[] u = new byte[ySize / 4];
        byte[] v = new byte[ySize / 4];
        System.arraycopy(data, 0, y, 0, ySize);
        System.arraycopy(data, ySize, u, 0, u.length);
        System.arraycopy(data, ySize + u.length, v, 0, v.length);
        mRenderer.update(width, height);
        mRenderer.update(y, u, v);
    }

    @Override
    public void onLine() {
        setVisibility(VISIBLE);
    }

    /**
     * Stops the stream's audio; the view hides unless setNeedGone(false) was called.
     */
    @Override
    public void offLine() {
        mPlayerReceiver.release();
        if (mNeedGone) {
            setVisibility(GONE);
        }
    }
}
