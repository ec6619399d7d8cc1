/* Stand-in for the native RTC engine library libVipkRtcEngine.so: the JNI functions that com.vellaLix.RtcEngineImpl declares, each doing nothing and returning its neutral value (0, or an empty string). */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_vellaLix_RtcEngineImpl_nativeInit(JNIEnv *env, jclass cls, jstring appId, jobject ctx, jint ltype, jint uid) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeUnInit(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeJoinChannel(JNIEnv *env, jclass cls, jstring appId, jstring channel, jstring token, jstring uid, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativePutYuvData(JNIEnv *env, jclass cls, jbyteArray data, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetVideoProfile(JNIEnv *env, jclass cls, jint profile, jboolean swapWidthHeight, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetChannelProfile(JNIEnv *env, jclass cls, jint profile, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetClientRole(JNIEnv *env, jclass cls, jint role, jstring vkey, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetRoomType(JNIEnv *env, jclass cls, jint type, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeEnableAudioLocalPcm(JNIEnv *env, jclass cls, jboolean enable, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetStageType(JNIEnv *env, jclass cls, jint type, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeLeaveChannel(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeStartAudioMixing(JNIEnv *env, jclass cls, jstring filePath, jboolean loopback, jboolean replace, jint cycle, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeAdjustAudioMixingVolume(JNIEnv *env, jclass cls, jint volume, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeStopAudioMixing(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeGetAudioMixingDuration(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativePauseAudioMixing(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeResumeAudioMixing(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativePauseAudio(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeResumeAudio(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jstring JNICALL Java_com_vellaLix_RtcEngineImpl_nativeGetNSProcessMode(JNIEnv *env, jclass cls, jlong handle) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_vellaLix_RtcEngineImpl_nativeGetAECProcessMode(JNIEnv *env, jclass cls, jlong handle) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeGetMicVolume(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeEnableNSMode(JNIEnv *env, jclass cls, jboolean enable, jint mode, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeEnableAECMode(JNIEnv *env, jclass cls, jboolean enable, jint mode, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetMicVolume(JNIEnv *env, jclass cls, jint volume, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeEnableLocalVideo(JNIEnv *env, jclass cls, jboolean enable, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeMuteLocalAudioStream(JNIEnv *env, jclass cls, jboolean keepPostProcessing, jboolean mute, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeMuteLocalAudioStreamVKRoom(JNIEnv *env, jclass cls, jboolean keepPostProcessing, jboolean mute, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeMuteLocalVideoStream(JNIEnv *env, jclass cls, jboolean mute, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeMuteAllRemoteAudioStreams(JNIEnv *env, jclass cls, jboolean mute, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeMuteRemoteVideoStream(JNIEnv *env, jclass cls, jstring strUserid, jboolean mute, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetRemoteVideoStreamType(JNIEnv *env, jclass cls, jint uid, jint streamType, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeEnableVideo(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeDisableVideo(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeEnableAudio(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeDisableAudio(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetRecordParams(JNIEnv *env, jclass cls, jlong startTime, jlong endTime, jstring filePath, jstring fileName, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetAndroidMicMode(JNIEnv *env, jclass cls, jint mode, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeGetEffectsVolume(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetEffectsVolume(JNIEnv *env, jclass cls, jdouble volume, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeSetVolumeOfEffect(JNIEnv *env, jclass cls, jint soundId, jdouble volume, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativePlayEffect(JNIEnv *env, jclass cls, jint soundId, jstring filePath, jint loopCount, jdouble pitch, jdouble pan, jdouble gain, jboolean publish, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeStopEffect(JNIEnv *env, jclass cls, jint soundId, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeStopAllEffects(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativePreloadEffect(JNIEnv *env, jclass cls, jint soundId, jstring filePath, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeUnloadEffect(JNIEnv *env, jclass cls, jint soundId, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativePauseEffect(JNIEnv *env, jclass cls, jint soundId, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativePauseAllEffects(JNIEnv *env, jclass cls, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeResumeEffect(JNIEnv *env, jclass cls, jint soundId, jlong handle) { return 0; }
JNIEXPORT jint JNICALL Java_com_vellaLix_RtcEngineImpl_nativeResumeAllEffects(JNIEnv *env, jclass cls, jlong handle) { return 0; }
