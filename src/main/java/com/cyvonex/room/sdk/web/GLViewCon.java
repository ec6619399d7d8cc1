/*
 * Pairs a ViewPosition entry from GLViewEntity with the GlVideoView it belongs to, both kept in
 * public fields.
 */
package com.cyvonex.room.sdk.web;

import com.cyvonex.sdk.player.views.GlVideoView;

public class GLViewCon {

    public GLViewEntity.ViewPosition mViewPosition;
    public GlVideoView mGlVideoView;
    public GLViewCon(GLViewEntity.ViewPosition viewPosition, GlVideoView glVideoView) {
        mViewPosition = viewPosition;
        mGlVideoView = glVideoView;
    }


}
