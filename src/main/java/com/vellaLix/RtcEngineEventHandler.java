/*
 * Receives engine events through private instance methods and passes them to listeners held in
 * static fields. RtcEngine.create sets the app's IRtcEngineEventHandler before it builds the
 * engine. Raw remote frames go to a separate RemoteVideoHandler that is registered on its own.
 * Many events are only logged. Forwarding methods that use the app listener call it without a null
 * check, while the frame path checks first.
 */
package com.vellaLix;

import android.util.Log;

public class RtcEngineEventHandler {
    /**
     * Holds no state of its own: every instance reads the same static listeners.
     */
    public RtcEngineEventHandler() {

    }
    final private String TAG = "RtcEngineEventHandler";
    private static RemoteVideoHandler mRemoteVideoHandler;
    private static IRtcEngineEventHandler mEngineEventHandler;

    /**
     * Static, so the last listener set wins for every instance. A null listener makes any later
     * forwarding method that uses it throw NullPointerException.
     */
    public static void setListener(IRtcEngineEventHandler listener) {
        mEngineEventHandler = listener;
    }

    /**
     * Overload for raw frames; passing null stops frame delivery without affecting the app
     * listener.
     */
    public static void setListener(RemoteVideoHandler handler) {
        mRemoteVideoHandler = handler;
    }

    /**
     * Logs the channel and uid, then reports success to the app with no arguments, so the channel,
     * uid and elapsed values go no further than the log.
     */
    private void onJoinChannelSuccess_second(String channel, String uid, int elapsed) {
        Log.e(TAG, "channel:" + channel + " uid:" + uid);
        mEngineEventHandler.onJoinChannelSuccess();
    }

    private void onWarning(int warn, String msg) {
        Log.e(TAG, "onWarning--------------");
    }

    private void onError(int err, String msg) {
        Log.e(TAG, "onError--------------");
    }

    private void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    /**
     * The String-uid variant is the one that reaches the app listener, with width, height and
     * elapsed passed unchanged.
     */
    private void onFirstRemoteVideoDecoded_second(String uid, int width, int height, int elapsed) {
        mEngineEventHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }

    private void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    private void onUserOffline_second(String uid, int reason) {
        mEngineEventHandler.onUserOffline(uid, reason);
    }

    private void onUserOffline(int uid, int reason) {

    }

    private void onUserJoined_second(String uid, int elapsed) {
        mEngineEventHandler.onUserJoined(uid, elapsed);
    }

    private void onUserJoined(int uid, int elapsed) {

    }

    /**
     * Forwards the int uid as-is, matching the int-uid signature of the interface method.
     */
    private void onUserMuteAudio(int uid, boolean muted) {
        mEngineEventHandler.onUserMuteAudio(uid, muted);
    }

    private void onUserMuteVideo(int uid, boolean muted) {
        mEngineEventHandler.onUserMuteVideo(uid, muted);
    }

    private void onAudioDeviceStateChanged(String deviceId, int deviceType, int deviceState) {
        Log.e(TAG, "onAudioDeviceStateChanged--------------");
    }

    private void onAudioDeviceStateChanged_second(String deviceId, String deviceName, int deviceType, int deviceState) {
        Log.e(TAG, "onAudioDeviceStateChanged--------------");
    }

    private void onVideoDeviceStateChanged(String deviceId, int deviceType, int deviceState) {
        Log.e(TAG, "onVideoDeviceStateChanged--------------");
    }

    private void onVideoDeviceStateChanged_second(String deviceId, String deviceName, int deviceType, int deviceState) {
        Log.e(TAG, "onVideoDeviceStateChanged_second--------------");
    }

    private void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        Log.e(TAG, "onNetworkQuality--------------");
    }

    private void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        Log.e(TAG, "onFirstLocalVideoFrame--------------");
    }

    private void onCameraReady() {
        Log.e(TAG, "onCameraReady--------------");
    }

    private void onCameraReady_second(String cameraId) {
        Log.e(TAG, "onCameraReady_second--------------");
    }

    private void onVideoStopped() {
        Log.e(TAG, "onVideoStopped--------------");
    }

    private void onVideoStopped_second(String res) {
        Log.e(TAG, "onVideoStopped_second--------------");
    }

    private void onLastmileQuality(int quality) {
        Log.e(TAG, "onLastmileQuality--------------");
    }

    private void onConnectionInterrupted() {
        Log.e(TAG, "onConnectionInterrupted--------------");
    }

    private void onConnectionLost() {
        Log.e(TAG, "onConnectionLost--------------");
    }

    private void onRequestChannelKey() {
        Log.e(TAG, "onRequestChannelKey--------------");
    }

    private void onDeviceCallBack(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        Log.e(TAG, "onDeviceCallBack--------------");
    }

    /**
     * Passes the channel name through to onLeaveChannelSuccess after logging it.
     */
    private void onLeaveChannel(String channel) {
        Log.e(TAG, "onLeaveChannel:" + channel);
        mEngineEventHandler.onLeaveChannelSuccess(channel);
    }

    /**
     * Frames arriving while no RemoteVideoHandler is registered are dropped. All eight arguments
     * reach the handler unchanged and in the same order.
     */
    private void onRemoteFrame(String uid, byte[] Nv12, int nFormat, int nDisplayWidth, int nDisplayHeight, int nWidthStep, int nHeightStep,
                               int nRotate) {
        if (mRemoteVideoHandler != null)
            mRemoteVideoHandler.onRemoteFrame(uid, Nv12, nFormat, nDisplayWidth, nDisplayHeight,
                    nWidthStep, nHeightStep, nRotate);
    }

    private void onAudioEffectFinished(int soundId){
        Log.e(TAG, "onAudioEffectFinished:" + soundId);
        mEngineEventHandler.onAudioEffectFinished(soundId);
    }

    /**
     * Maps only code 0 to VK_STAGE_TYPE_UP; any other value, for example 1 or -1, becomes
     * VK_STAGE_TYPE_DOWN. The result is forwarded untouched.
     */
    private void onSetStageTypeResult(int code, int result) {
        RtcEngineEnum.VK_STAGE_TYPE type;
        if (code == 0)
            type =  RtcEngineEnum.VK_STAGE_TYPE.VK_STAGE_TYPE_UP;
        else
            type = RtcEngineEnum.VK_STAGE_TYPE.VK_STAGE_TYPE_DOWN;
        Log.e("TAG", "onSetStageTypeResult.." + type  + ":" + result);
        mEngineEventHandler.onSetStageTypeResult(type, result);
    }

    private void onAudioMixingFinished(){
        Log.e("TAG", "onAudioMixingFinished....");
        mEngineEventHandler.onAudioMixingFinished();
    }

    /**
     * Called with no logging, unlike most forwarders here.
     */
    private void onAudioLocalPcmVolume(int volume){
        mEngineEventHandler.onAudioLocalPcmVolume(volume);
    }

    private void onAudioMixingDuration(int duration){
        mEngineEventHandler.onAudioMixingDuration(duration);
    }

    /**
     * Callback type for raw remote frames, registered through setListener(RemoteVideoHandler) and
     * called only from onRemoteFrame.
     */
    public interface RemoteVideoHandler {
        void onRemoteFrame(String uid, byte[] Nv12, int nFormat, int nDisplayWidth, int nDisplayHeight, int nWidthStep, int nHeightStep,
                           int nRotate);
    }

}
