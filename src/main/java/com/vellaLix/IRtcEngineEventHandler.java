/*
 * Callbacks that an app implements to hear about channel, remote-user, stage, effect and mixing
 * events; RtcEngineEventHandler forwards them. Users are identified by String uid in most methods
 * but by int uid in the two mute callbacks.
 */
package com.vellaLix;

public interface IRtcEngineEventHandler {
    void onJoinChannelSuccess();

    void onUserJoined(String uid, int elapsed);

    void onUserOffline(String uid, int reason);

    void onUserMuteAudio(int uid, boolean muted);

    void onUserMuteVideo(int uid, boolean muted);

    void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed);

    void onLeaveChannelSuccess(String channel);

    void onSetStageTypeResult(RtcEngineEnum.VK_STAGE_TYPE type, int result);

    void onAudioEffectFinished(int soundId);

    void onAudioMixingFinished();

    void onAudioLocalPcmVolume(int volume);

    void onAudioMixingDuration(int duration);
}
