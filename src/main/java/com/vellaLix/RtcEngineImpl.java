/*
 * Wraps a native real-time audio/video engine. The constructor obtains a native handle from
 * nativeInit, and most public methods pass their arguments, with enums turned into ordinals, plus
 * that handle to a static native method. Video capture and rendering run on the Java side.
 * enableVideo sets a flag that startPreview checks. startPreview then builds a VideoSource from
 * the profile last passed to setVideoProfile, and each captured frame's YUV bytes go back to
 * native through nativePutYuvData. Remote renderers are bound to one shared Egl context and
 * registered with a RemoteVideoSink. Destory tears everything down, ending with nativeUnInit.
 */
package com.vellaLix;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.util.BackgroundTask;
import com.util.Resolution;
import com.util.VideoCanvas;
import com.videocore.Egl;
import com.videocore.LocalVideoSink;
import com.videocore.RemoteVideoSink;
import com.videocore.VideoCapturers;
import com.videocore.VideoConfig;
import com.videocore.VideoSource;

import org.vkrtc.CameraVideoCapturer;
import org.vkrtc.SurfaceViewRenderer;
import org.vkrtc.VideoCapturer;

public class RtcEngineImpl extends RtcEngine {

    private static final String Version = "V1.0";
    private static final String TAG = "RtcEngineImpl";

    /**
     * Handle returned by nativeInit in the constructor. It is passed as the last argument to every
     * other native call, so it identifies this instance to the native library.
     */
    private long mNativeHandle = 0;
    /**
     * Last profile given to setVideoProfile, 0 by default. startCapture reads it to choose the
     * capture size, frame rate and bitrate, so a new profile reaches the camera only at the next
     * startPreview.
     */
    private int mProfile = 0;
    /**
     * Set by enableVideo and cleared by disableVideo. It makes those two calls idempotent and is
     * the only gate startPreview checks before capturing.
     */
    private boolean mEnableVideo;
    private RtcEngineEnum.CHANNEL_PROFILE_TYPE mChannelProfile;
    /**
     * Static, so each new instance overwrites it. createVideoCapturer (Camera2 branch) and
     * startCapture read whichever context was stored last.
     */
    public static Context mContext;
    /**
     * Non-null only between startCapture and stopCapture. switchCamera uses that to tell whether a
     * preview is running.
     */
    private VideoSource mVideoSource;

    static {
        // Runs once when the class is initialized, so the native methods are bound before the
        // constructor calls nativeInit.
        System.loadLibrary("VipkRtcEngine");
    }

    /**
     * linetype is sent as its ordinal, so the native side depends on the declaration order of
     * SRV_LINE_TYPE. The Egl made here is the context every remote renderer is later initialized
     * with. The background task started here is stopped only in Destory.
     */
    public RtcEngineImpl(String appId, Context ctx, RtcEngineEnum.SRV_LINE_TYPE linetype, int uid) {

        Log.e(TAG, "" + RtcEngineEnum.VERSION);
        mNativeHandle = nativeInit(appId, ctx, linetype.ordinal(), uid);
        mContext = ctx;
        mEglBase = new Egl();
        mBackgroundTask = new BackgroundTask(mContext);
        mBackgroundTask.startBackgroundTask();
    }

    /**
     * Local renderer stored by setupLocalVideo. It is not initialized with mEglBase but with the
     * VideoSource's own EGL context, inside startCapture.
     */
    private SurfaceViewRenderer mLocalVideoView = null;
    /**
     * Filled by setupRemoteVideo. All six are initialized against mEglBase, and Destory releases
     * each one that is non-null.
     */
    private SurfaceViewRenderer mRemoteVideoView1 = null;
    private SurfaceViewRenderer mRemoteVideoView2 = null;
    private SurfaceViewRenderer mRemoteVideoView3 = null;
    private SurfaceViewRenderer mRemoteVideoView4 = null;
    private SurfaceViewRenderer mRemoteVideoView5 = null;
    private SurfaceViewRenderer mRemoteVideoView6 = null;
    /**
     * Created once in the constructor and destroyed in Destory only after every remote renderer
     * bound to it has been released.
     */
    private final Egl mEglBase;
    private BackgroundTask mBackgroundTask;

    /**
     * Returns a SurfaceViewRenderer typed as SurfaceView. setupLocalVideo and setupRemoteVideo
     * cast a canvas's view back to SurfaceViewRenderer, so views of any other type throw
     * ClassCastException there.
     */
    public static SurfaceView createRendererViewImpl(Context ctx) {
        return new SurfaceViewRenderer(ctx);
    }

    /**
     * Because type is a local constant, the switch always takes case 1. The other branches never
     * run, and camera events from the returned capturer go to cameraEventsHandler.
     */
    private VideoCapturer createVideoCapturer() {
        // capturer kind is fixed to the Camera1 capturer
        int type = 1;
        switch (type) {
            case 1:
                return VideoCapturers.createCamera1Capturer(false, cameraEventsHandler);
            case 2:
                return VideoCapturers.createCamera2Capturer(mContext, cameraEventsHandler);
            case 3:
                return null;
            case 4:
                return VideoCapturers.createFileVideoCapturer("");
            default:
                return null;
        }
    }

    /**
     * Each callback only logs. An error, freeze or disconnect does not stop mVideoSource, change
     * any field or reach the caller.
     */
    CameraVideoCapturer.CameraEventsHandler cameraEventsHandler = new CameraVideoCapturer.CameraEventsHandler() {
        @Override
        public void onCameraError(String s) {
            Log.e(TAG, "onCameraError:" + s);
        }

        @Override
        public void onCameraDisconnected() {
            Log.e(TAG, "onCameraDisconnected...");
        }

        @Override
        public void onCameraFreezed(String s) {
            Log.e(TAG, "onCameraFreezed:" + s);
        }

        @Override
        public void onCameraOpening(String s) {
            Log.e(TAG, "onCameraOpening:" + s);
        }

        @Override
        public void onFirstFrameAvailable() {
            Log.e(TAG, "onFirstFrameAvailable...");
        }

        @Override
        public void onCameraClosed() {
            Log.e(TAG, "onCameraClosed...");
        }
    };

    /**
     * The profile is resolved to a VideoFormat, and both preview and output sizes are set to its
     * width and height, along with its fps and kbps. For example, a format of 640x480 at 15 fps
     * yields preview 640x480 and output 640x480. If setupLocalVideo was never called,
     * mLocalVideoView is null: the sink gets null and the renderer init below is skipped.
     */
    private void startCapture() {
        Resolution.VideoFormat videoFormat = Resolution.GetVideoFormatInfo(mProfile);

        VideoConfig videoConfig = VideoConfig.builder().previewWidth(videoFormat.width).previewHeight(videoFormat.height)
                .outputWidth(videoFormat.width).outputHeight(videoFormat.height).fps(videoFormat.fps).outputBitrate(videoFormat.kbps).build();

        // Reads mNativeHandle on each frame rather than copying it, and hands every captured YUV
        // buffer to the native engine.
        LocalVideoSink.LocalVideoHandler localVideoHandler = new LocalVideoSink.LocalVideoHandler() {
            @Override
            public void putYuvData(byte[] data) {
                RtcEngineImpl.nativePutYuvData(data, mNativeHandle);
            }
        };

        VideoCapturer videoCapturer = createVideoCapturer();
        LocalVideoSink localVideoSink = new LocalVideoSink(localVideoHandler, mLocalVideoView);
        mVideoSource = new VideoSource(mContext, videoConfig, videoCapturer, localVideoSink);
        // The renderer needs the EGL context that the VideoSource creates, so it can only be
        // initialized after the constructor above. It is initialized before start() so frames have
        // a ready target.
        if (null != mLocalVideoView)
            mLocalVideoView.init(mVideoSource.getRootEglBase().getEglBaseContext(), null);

        mVideoSource.start();

    }

    /**
     * Stops before destroying, then clears mVideoSource so switchCamera returns -1 and a second
     * call does nothing. The local renderer is released but its field is kept, so the next
     * startCapture initializes the same view again.
     */
    private void stopCapture() {
        if (mVideoSource != null) {
            mVideoSource.stop();
            mVideoSource.destroy();
            mVideoSource = null;
        }

        if (mLocalVideoView != null)
            mLocalVideoView.release();
    }

    /**
     * All six canvases are required. A null canvas, or a view that is not a SurfaceViewRenderer,
     * throws at that step. The catch only prints it, leaving the earlier views initialized, the
     * later ones untouched, and no sink registered.
     */
    @Override
    public void setupRemoteVideo(VideoCanvas view1, VideoCanvas view2, VideoCanvas view3, VideoCanvas view4, VideoCanvas view5, VideoCanvas view6) {
        try {

            mRemoteVideoView1 = (SurfaceViewRenderer)view1.view;
            mRemoteVideoView1.init(mEglBase.getEglBaseContext(), null);
            mRemoteVideoView2 = (SurfaceViewRenderer)view2.view;
            mRemoteVideoView2.init(mEglBase.getEglBaseContext(), null);
            mRemoteVideoView3 = (SurfaceViewRenderer)view3.view;
            mRemoteVideoView3.init(mEglBase.getEglBaseContext(), null);
            mRemoteVideoView4 = (SurfaceViewRenderer)view4.view;
            mRemoteVideoView4.init(mEglBase.getEglBaseContext(), null);
            mRemoteVideoView5 = (SurfaceViewRenderer)view5.view;
            mRemoteVideoView5.init(mEglBase.getEglBaseContext(), null);
            mRemoteVideoView6 = (SurfaceViewRenderer)view6.view;
            mRemoteVideoView6.init(mEglBase.getEglBaseContext(), null);

            // The sink is not kept in a field. All six renderers are registered on it under the
            // single key "0".
            RemoteVideoSink remoteVideoSink  = new RemoteVideoSink();
            remoteVideoSink.addObserver("0",mRemoteVideoView1, mRemoteVideoView2, mRemoteVideoView3, mRemoteVideoView4, mRemoteVideoView5, mRemoteVideoView6);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the view. It is initialized and attached in startCapture, so this must be called
     * before startPreview for local frames to be drawn.
     */
    @Override
    public void setupLocalVideo(VideoCanvas view) {
        mLocalVideoView = (SurfaceViewRenderer)view.view;
    }

    @Override
    public int switchCamera() {
        // There is no camera to switch while no preview runs.
        if (mVideoSource == null) {
            return -1;
        }
        // Returns 0 once the request is passed on; the source's own outcome is not reported.
        mVideoSource.switchCamera();

        return 0;
    }

    /**
     * Releases renderers before destroying the shared EGL context they were initialized with, and
     * stops a running capture. The native engine is torn down last, after all Java-side users of
     * it are gone.
     */
    public void Destory() {
        if (mLocalVideoView != null) {
            mLocalVideoView.release();
            mLocalVideoView = null;
        }

        if (mRemoteVideoView1 != null) {
            mRemoteVideoView1.release();
            mRemoteVideoView1 = null;
        }

        if (mRemoteVideoView2 != null) {
            mRemoteVideoView2.release();
            mRemoteVideoView2 = null;
        }

        if (mRemoteVideoView3 != null) {
            mRemoteVideoView3.release();
            mRemoteVideoView3 = null;
        }

        if (mRemoteVideoView4 != null) {
            mRemoteVideoView4.release();
            mRemoteVideoView4 = null;
        }

        if (mRemoteVideoView5 != null) {
            mRemoteVideoView5.release();
            mRemoteVideoView5 = null;
        }

        if (mRemoteVideoView6 != null) {
            mRemoteVideoView6.release();
            mRemoteVideoView6 = null;
        }

        // mLocalVideoView was cleared above, so here stopCapture only stops and destroys a running
        // VideoSource.
        stopCapture();

        // Runs after all remote renderers are released, because they were initialized with this
        // context.
        if (null != mEglBase) {
            mEglBase.destroy();
        }

        if (mBackgroundTask != null) {
            mBackgroundTask.stopBackgroundTask();
            mBackgroundTask = null;
        }

        nativeUnInit(mNativeHandle);
    }

    /**
     * The type argument is not used. With video disabled this does nothing and leaves any running
     * capture as it is.
     */
    @Override
    public void startPreview(int type) {
        if (mEnableVideo) {
            // A source that is still running is stopped first, so its camera is not left open.
            stopCapture();
            startCapture();
        }
    }

    @Override
    public void stopPreview() {
        stopCapture();
    }

    @Override
    public void joinChannel(String appId, String channel, String token, String uid) {
        nativeJoinChannel(appId, channel, token, uid, mNativeHandle);
    }

    /**
     * The same profile goes both to the native engine and to mProfile, which Java-side capture
     * reads at the next startPreview.
     */
    @Override
    public void setVideoProfile(int profile, boolean swapWidthHeight) {
        mProfile = profile;
        nativeSetVideoProfile(profile, swapWidthHeight, mNativeHandle);
    }

    @Override
    public void setChannelProfile(RtcEngineEnum.CHANNEL_PROFILE_TYPE profile) {
        // Kept in a field, and sent to native as its ordinal, so the native side depends on
        // CHANNEL_PROFILE_TYPE's declaration order.
        mChannelProfile = profile;
        nativeSetChannelProfile(mChannelProfile.ordinal(), mNativeHandle);
    }

    @Override
    public void setClientRole(RtcEngineEnum.CLIENT_ROLE_TYPE type, String vkey) {
        // Role, room type and stage type below are all sent as ordinals, so reordering those enums
        // changes what native code receives.
        nativeSetClientRole(type.ordinal(), vkey, mNativeHandle);
    }

    @Override
    public void setRoomType(RtcEngineEnum.VK_ROOM_TYPE type) {
        nativeSetRoomType(type.ordinal(), mNativeHandle);
    }

    @Override
    public void enableAudioLocalPcm(boolean enable) {
        nativeEnableAudioLocalPcm(enable, mNativeHandle);
    }

    @Override
    public void setStageType(RtcEngineEnum.VK_STAGE_TYPE type) {
        nativeSetStageType(type.ordinal(), mNativeHandle);
    }

    @Override
    public void leaveChannel() {
        nativeLeaveChannel(mNativeHandle);
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return nativeStartAudioMixing(filePath, loopback, replace, cycle, mNativeHandle);
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return nativeAdjustAudioMixingVolume(volume, mNativeHandle);
    }


    @Override
    public int stopAudioMixing() {
        return nativeStopAudioMixing(mNativeHandle);
    }

    @Override
    public int getAudioMixingDuration() {
        return nativeGetAudioMixingDuration(mNativeHandle);
    }

    @Override
    public int pauseAudioMixing() {
        return nativePauseAudioMixing(mNativeHandle);
    }

    @Override
    public int resumeAudioMixing() {
        return nativeResumeAudioMixing(mNativeHandle);
    }

    @Override
    public int pauseAudio() {
        return nativePauseAudio(mNativeHandle);
    }

    @Override
    public int resumeAudio() {
        return nativeResumeAudio(mNativeHandle);
    }

    @Override
    public String getNSProcessMode() {
        return nativeGetNSProcessMode(mNativeHandle);
    }

    @Override
    public String getAECProcessMode() {
        return nativeGetAECProcessMode(mNativeHandle);
    }

    @Override
    public int getMicVolume() {
        return nativeGetMicVolume(mNativeHandle);
    }

    @Override
    public int enableNSMode(boolean enable, int mode) {
        return nativeEnableNSMode(enable, mode, mNativeHandle);
    }

    @Override
    public int enableAECMode(boolean enable, int mode) {
        return nativeEnableAECMode(enable, mode, mNativeHandle);
    }

    @Override
    public int setMicVolume(int volume) {
        return nativeSetMicVolume(volume, mNativeHandle);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        return nativeEnableLocalVideo(enable, mNativeHandle);
    }

    @Override
    public int muteLocalAudioStream(boolean keepPostProcessing, boolean mute) {
        return nativeMuteLocalAudioStream(keepPostProcessing, mute, mNativeHandle);
    }

    @Override
    public int muteLocalAudioStreamVKRoom(boolean keepPostProcessing, boolean mute) {
        return nativeMuteLocalAudioStreamVKRoom(keepPostProcessing, mute, mNativeHandle);
    }

    /**
     * The single-argument overload always passes keepPostProcessing as true.
     */
    @Override
    public int muteLocalAudioStream(boolean mute) {
        return nativeMuteLocalAudioStream(true, mute, mNativeHandle);
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        return nativeMuteLocalVideoStream(mute, mNativeHandle);
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean mute) {
        return nativeMuteAllRemoteAudioStreams(mute, mNativeHandle);
    }

    @Override
    public int muteRemoteVideoStream(String strUserid, boolean mute) {
        return nativeMuteRemoteVideoStream(strUserid, mute, mNativeHandle);
    }

    /**
     * Unlike muteRemoteVideoStream, which passes the user id as a string, this one parses it as a
     * decimal int. "1234" becomes 1234. "abc", an empty string, or a value beyond int range makes
     * Integer.valueOf throw NumberFormatException, which returns -1 without reaching native code.
     */
    @Override
    public int setRemoteVideoStreamType(String strUserId, RtcEngineEnum.REMOTE_VIDEO_STREAM_TYPE streamType) {
        int uidInt = 0;
        try {
            uidInt = Integer.valueOf(strUserId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        return nativeSetRemoteVideoStreamType(uidInt, streamType.ordinal(), mNativeHandle);
    }

    /**
     * A repeated call returns 0 without touching native code. The flag is set before the native
     * call, so it stays true even if nativeEnableVideo returns an error.
     */
    @Override
    public int enableVideo() {
        if (mEnableVideo) {
            return 0;
        }
        mEnableVideo = true;

        return nativeEnableVideo(mNativeHandle);
    }

    /**
     * Mirrors enableVideo. It does not stop a running capture; only stopPreview or Destory do
     * that.
     */
    @Override
    public int disableVideo() {
        if (!mEnableVideo) {
            return 0;
        }
        mEnableVideo = false;

        return nativeDisableVideo(mNativeHandle);
    }

    /**
     * No Java-side state is kept for audio, so every call here and in disableAudio reaches native
     * code.
     */
    public int enableAudio() {
        return nativeEnableAudio(mNativeHandle);
    }

    public int disableAudio() {
        return nativeDisableAudio(mNativeHandle);
    }

    @Override
    public int setRecordParams(long startTime, long endTime, String filePath, String fileName) {
        return nativeSetRecordParams(startTime, endTime, filePath, fileName, mNativeHandle);
    }

    @Override
    public int setAndroidMicMode(int mode) {
        return nativeSetAndroidMicMode(mode, mNativeHandle);
    }

    @Override
    public int getEffectsVolume(){
        return nativeGetEffectsVolume(mNativeHandle);
    }
    @Override
    public int setEffectsVolume(double volume){
        return nativeSetEffectsVolume(volume,mNativeHandle);
    }

    @Override
    public int setVolumeOfEffect(int soundId,double volume){
        return nativeSetVolumeOfEffect(soundId,volume,mNativeHandle);
    }
    @Override
    public int playEffect(int soundId, String filePath, int loopCount,double pitch, double pan,double gain, boolean publish){
        return nativePlayEffect(soundId,filePath,loopCount,pitch,pan,gain,publish, mNativeHandle);
    }

    @Override
    public int stopEffect(int soundId){
        return nativeStopEffect(soundId,mNativeHandle);
    }
    @Override
    public int stopAllEffects(){
        return nativeStopAllEffects(mNativeHandle);
    }
    @Override
    public int preloadEffect(int soundId, String filePath){
        return nativePreloadEffect(soundId,filePath,mNativeHandle);
    }
    @Override
    public int unloadEffect(int soundId){
        return nativeUnloadEffect(soundId,mNativeHandle);
    }
    @Override
    public int pauseEffect(int soundId){
        return  nativePauseEffect(soundId,mNativeHandle);
    }
    @Override
    public int pauseAllEffects(){
        return  nativePauseAllEffects(mNativeHandle);
    }

    @Override
    public int resumeEffect(int soundId){
        return nativeResumeEffect(soundId, mNativeHandle);
    }
    @Override
    public int resumeAllEffects(){
        return nativeResumeAllEffects(mNativeHandle);
    }

    /**
     * Every native method is static. The engine instance is identified only by the handle
     * argument, never by the Java object.
     */
    private static native long nativeInit(String appId, Context ctx, int ltype, int uid);

    private static native int nativeUnInit(long handle);

    private static native int nativeJoinChannel(String appId, String channel, String token, String uid, long handle);

    /**
     * Called from the capture handler in startCapture with one frame's YUV bytes per call.
     */
    private static native int nativePutYuvData(byte[] data, long handle);

    private static native int nativeSetVideoProfile(int profile, boolean swapWidthHeight, long handle);

    private static native int nativeSetChannelProfile(int profile, long handle);

    private static native int nativeSetClientRole(int role, String vkey, long handle);

    private static native int nativeSetRoomType(int type, long handle);

    private static native int nativeEnableAudioLocalPcm(boolean enable, long handle);

    private static native int nativeSetStageType(int type, long handle);

    private static native int nativeLeaveChannel(long handle);

    private static native int nativeStartAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, long handle);

    private static native int nativeAdjustAudioMixingVolume(int volume, long handle);

    private static native int nativeStopAudioMixing(long handle);

    private static native int nativeGetAudioMixingDuration(long handle);

    private static native int nativePauseAudioMixing(long handle);

    private static native int nativeResumeAudioMixing(long handle);

    private static native int nativePauseAudio(long handle);

    private static native int nativeResumeAudio(long handle);

    private static native String nativeGetNSProcessMode(long handle);

    private static native String nativeGetAECProcessMode(long handle);

    private static native int nativeGetMicVolume(long handle);

    private static native int nativeEnableNSMode(boolean enable, int mode, long handle);

    private static native int nativeEnableAECMode(boolean enable, int mode, long handle);

    private static native int nativeSetMicVolume(int volume, long handle);

    private static native int nativeEnableLocalVideo(boolean enable, long handle);

    private static native int nativeMuteLocalAudioStream(boolean keepPostProcessing, boolean mute, long handle);

    private static native int nativeMuteLocalAudioStreamVKRoom(boolean keepPostProcessing, boolean mute, long handle);

    private static native int nativeMuteLocalVideoStream(boolean mute, long handle);

    private static native int nativeMuteAllRemoteAudioStreams(boolean mute, long handle);

    private static native int nativeMuteRemoteVideoStream(String strUserid, boolean mute, long handle);

    private static native int nativeSetRemoteVideoStreamType(int uid, int streamType, long handle);

    private native static int nativeEnableVideo(long handle);

    private native static int nativeDisableVideo(long handle);

    private static native int nativeEnableAudio(long handle);

    private static native int nativeDisableAudio(long handle);

    private static native int nativeSetRecordParams(long startTime, long endTime, String filePath, String fileName, long handle);

    private static native int nativeSetAndroidMicMode(int mode, long handle);
    /**
     * The effect methods from here down take a soundId and the handle, and mirror the public
     * effect methods above one to one.
     */
    private static native int nativeGetEffectsVolume(long handle);
    private static native int nativeSetEffectsVolume(double volume, long handle);
    private static native int nativeSetVolumeOfEffect(int soundId,double volume,long handle);
    private static native int nativePlayEffect(int soundId, String filePath, int loopCount,double pitch, double pan,double gain, boolean publish,long handle);
    private static native int nativeStopEffect(int soundId,long handle);
    private static native int nativeStopAllEffects(long handle);
    private static native int nativePreloadEffect(int soundId, String filePath,long handle);
    private static native int nativeUnloadEffect(int soundId,long handle);
    private static native int nativePauseEffect(int soundId,long handle);
    private static native int nativePauseAllEffects(long handle);
    private static native int nativeResumeEffect(int soundId,long handle);
    private static native int nativeResumeAllEffects(long handle);
}
