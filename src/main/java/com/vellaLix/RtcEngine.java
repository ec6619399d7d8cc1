/*
 * Public, abstract entry point to the engine, handed out as one shared RtcEngineImpl instance.
 * create builds that instance once and registers the app's event listener with
 * RtcEngineEventHandler before construction. destroy tears it down and clears the reference, so a
 * later create starts fresh. Every other method is an abstract operation that callers reach
 * through the instance returned by create.
 */
package com.vellaLix;

import android.content.Context;
import android.view.SurfaceView;

import com.util.VideoCanvas;

public abstract class RtcEngine {
    /**
     * Returns null without touching state when context is null. Only the first successful call
     * registers the listener and builds the instance, so a second call returns the same object and
     * ignores the key, listener, line and config it was given. Being static synchronized, it locks
     * the class object, as destroy does, so the two cannot interleave.
     */
    public static synchronized RtcEngine create(Context context, String key, IRtcEngineEventHandler listener, RtcEngineEnum.SRV_LINE_TYPE line, int config) {
        if (context != null) {
            if(mInstance == null) {
                RtcEngineEventHandler.setListener(listener);
                mInstance = new RtcEngineImpl(key, context, line, config);
            }
            return mInstance;
        }
        return null;
    }

    /**
     * Calls Destory on the implementation before dropping the reference, so the next create builds
     * a new instance with new arguments. Calling it again when nothing exists does nothing.
     */
    public static synchronized void destroy() {
        if(mInstance != null) {
            mInstance.Destory();
            mInstance = null;
            // Only a request to the runtime; the collector may ignore it.
            System.gc();
        }
    }

    /**
     * Static and not synchronized: it delegates straight to the implementation and needs no
     * instance from create.
     */
    public static SurfaceView createRendererView(Context context) {
        return RtcEngineImpl.createRendererViewImpl(context);
    }

    public abstract void joinChannel(String sign, String roomName, String optionalInfo, String optionalUid);

    public abstract void setClientRole(RtcEngineEnum.CLIENT_ROLE_TYPE role, String audienceTip);

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int muteAllRemoteAudioStreams(boolean mute);

    public abstract int muteRemoteVideoStream(String uid, boolean mute);

    public abstract int setRemoteVideoStreamType(String uid, RtcEngineEnum.REMOTE_VIDEO_STREAM_TYPE type);

    public abstract void leaveChannel();

    public abstract void startPreview(int decodeType);

    public abstract void stopPreview();

    public abstract int enableVideo();

    public abstract int disableVideo();

    public abstract int enableLocalVideo(boolean enable);

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract void setupLocalVideo(VideoCanvas local);

    /**
     * Takes six separate canvases in one call rather than one canvas per call.
     */
    public abstract void setupRemoteVideo(VideoCanvas userA, VideoCanvas userB,
                                          VideoCanvas userC, VideoCanvas userD,
                                          VideoCanvas userE, VideoCanvas userF);


    public abstract int preloadEffect(int soundId, String filePath);

    public abstract int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    public abstract int setVolumeOfEffect(int soundId, double volume);

    public abstract int getEffectsVolume();

    public abstract int setEffectsVolume(double volume);

    public abstract int pauseEffect(int soundId);

    public abstract int pauseAllEffects();

    public abstract int resumeEffect(int soundId);

    public abstract int resumeAllEffects();

    public abstract int stopEffect(int soundId);

    public abstract int stopAllEffects();

    public abstract int unloadEffect(int soundId);

    public abstract int setMicVolume(int volume);

    public abstract int getMicVolume();

    public abstract int adjustAudioMixingVolume(int volume);

    public abstract void enableAudioLocalPcm(boolean enable);

    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    public abstract int pauseAudioMixing();

    public abstract int resumeAudioMixing();

    public abstract int stopAudioMixing();

    public abstract int getAudioMixingDuration();

    public abstract int enableNSMode(boolean enable, int mode);

    public abstract String getAECProcessMode();

    public abstract String getNSProcessMode();

    public abstract int enableAECMode(boolean enable, int mode);

    public abstract int setAndroidMicMode(int mode);

    /**
     * Overload of muteLocalAudioStream(boolean) that also takes the keepPostProcessing flag, which
     * that overload always passes as true.
     */
    public abstract int muteLocalAudioStream(boolean keepPostProcessing, boolean mute);

    public abstract int muteLocalAudioStreamVKRoom(boolean keepPostProcessing, boolean mute);

    public abstract int pauseAudio();

    public abstract int resumeAudio();

    public abstract int switchCamera();

    public abstract void setChannelProfile(RtcEngineEnum.CHANNEL_PROFILE_TYPE profile);

    public abstract void setRoomType(RtcEngineEnum.VK_ROOM_TYPE type);

    public abstract void setStageType(RtcEngineEnum.VK_STAGE_TYPE type);

    public abstract void setVideoProfile(int videoMode, boolean swapWidthAndHeight);

    public abstract int setRecordParams(long milli_second, long duration, String dir_name, String file_name);

    /**
     * The single shared engine, read and written only inside the class-locked create and destroy.
     * It is typed as the implementation class, so RtcEngine itself cannot build a different
     * subclass.
     */
    private static RtcEngineImpl mInstance;

}
