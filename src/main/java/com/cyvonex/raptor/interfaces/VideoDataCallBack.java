/*
 * Contract for receiving remote video frames and local preview frames, each tagged with the user
 * id it belongs to.
 */
package com.cyvonex.raptor.interfaces;

import com.cyvonex.seminole.ISVideoFrame;

public interface VideoDataCallBack {

    //远端视频回调
    void onRemoteVideoFrame(String userId, ISVideoFrame iVideoFrame);

    //本地预览视频的回调
    void onPriviewVideoFrame(String userId, ISVideoFrame iVideoFrame);
}
