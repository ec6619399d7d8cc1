/*
 * Wraps the native SeminoleApi engine behind the IRaptor facade as one process-wide instance.
 * Setters and commands first check that an engine exists, then pass their arguments straight
 * through, while a few global switches go to static SeminoleApi methods and work without one.
 * Events flow back the other way: createEngine hands one shared seminoleCallBack to the log, the
 * event loop and five observers, and that object forwards each event to whichever listener is
 * registered, dropping it when none is. The engine reference is the shared state that fixes call
 * order: createEngine first, then registration and classroom calls, and destroyEngine last, which
 * clears the listeners and the engine.
 */
package com.cyvonex.raptor;

import android.text.TextUtils;

import com.cyvonex.raptor.interfaces.AppCmdCallback;
import com.cyvonex.raptor.interfaces.AudioDataCallBack;
import com.cyvonex.raptor.interfaces.CameraCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.ClassroomStateCallback;
import com.cyvonex.raptor.interfaces.LogCallback;
import com.cyvonex.raptor.interfaces.MicCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.NetWorkCallBack;
import com.cyvonex.raptor.interfaces.SignalCallback;
import com.cyvonex.raptor.interfaces.SpeakerCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.VideoDataCallBack;
import com.cyvonex.raptor.observer.SeminoleAPiObserver;
import com.cyvonex.raptor.observer.SeminoleAudioObserver;
import com.cyvonex.raptor.observer.SeminoleNetworkObserver;
import com.cyvonex.raptor.observer.SeminoleSignalObserver;
import com.cyvonex.raptor.observer.SeminoleVKEventLoop;
import com.cyvonex.raptor.observer.SeminoleVKLog;
import com.cyvonex.raptor.observer.SeminoleVideoObserver;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.seminole.ConfigParams;
import com.cyvonex.seminole.ISAudioFrame;
import com.cyvonex.seminole.ISVideoFrame;
import com.cyvonex.seminole.SeminoleApi;
import com.cyvonex.seminole.SignalApi;

public class RaptorImpl implements IRaptor {

    // Our thread-safe singleton instance
    private static final IRaptor I_RAPTOR;
    // Instance of engine;
    private SeminoleApi seminoleApi;

    static {
        // The native libraries load in the static initializer, before the instance is built, so
        // they are present before any SeminoleApi call; if one fails to load, the error escapes
        // class initialization and the class can't be used.
        System.loadLibrary("seminolesdk");
        System.loadLibrary("agora-rtc-sdk-jni");
        System.loadLibrary("VipkRtcEngine");
        System.loadLibrary("device-manager");
        System.loadLibrary("trtckit");


        I_RAPTOR = new RaptorImpl();
    }


    /**
     * Listeners set by the register methods and read by seminoleCallBack; each stays null until
     * registered, and a null listener turns the matching event into a no-op.
     */
    private VideoDataCallBack videoDataCallBack;
    private AudioDataCallBack audioDataCallBack;
    private ClassroomStateCallback classroomStateCallback;
    private CameraCtrlResponseCallback cameraCtrlResponseCallback;
    private MicCtrlResponseCallback micCtrlResponseCallback;
    private SpeakerCtrlResponseCallback speakerCtrlResponseCallback;
    private AppCmdCallback appCmdCallback;
    private LogCallback logCallback;
    private SignalCallback mSignalCallback;
    private NetWorkCallBack mNetWorkCallBack;

    // enforce static singleton pattern
    private RaptorImpl() {
    }


    /**
     * Returns the instance built in the static initializer, so every caller shares one engine slot
     * and one set of listeners; the declared type is IRaptor, so reaching isRaptorInit needs a
     * cast to RaptorImpl.
     */
    public static synchronized IRaptor getInstance() {
        return I_RAPTOR;
    }

    @Override
    public SignalApi getSignalInstance() {
        // Throws NullPointerException through checkIsNull until createEngine has run.
        checkIsNull(seminoleApi);
        return seminoleApi.getSinalInstance();
    }

    @Override
    public String getVersion() {
        // Static call, so it works before createEngine and after destroyEngine.
        return SeminoleApi.getVersion();
    }

    @Override
    public void setSdkMode(int sdkMode) {
        // Maps the public int constants to the engine's enum; any other value, for example 7,
        // becomes SDK_MODE_UNKNOWNS instead of failing, and because the mode is set statically no
        // engine is needed.
        com.cyvonex.seminole.SdkMode mode ;
        switch (sdkMode) {
            case IRaptor.SdkMode.SDK_MODE_MEDIA: {
                mode = com.cyvonex.seminole.SdkMode.SDK_MODE_MEDIA;
                break;
            }
            case IRaptor.SdkMode.SDK_MODE_NORMAL: {
                mode = com.cyvonex.seminole.SdkMode.SDK_MODE_NORMAL;
                break;
            }
            case IRaptor.SdkMode.SDK_MODE_SIGNAL: {
                mode = com.cyvonex.seminole.SdkMode.SDK_MODE_SIGNAL;
                break;
            }
            default: {
                mode = com.cyvonex.seminole.SdkMode.SDK_MODE_UNKNOWNS;
                break;
            }
        }
        SeminoleApi.setSdkMode(mode);
    }


    @Override
    public void setQOEMode(boolean enabled) {
        SeminoleApi.setQOEMode(enabled);
    }

    @Override
    public void createEngine(int appType, int classroomType) {
        // A repeated call logs and destroys the previous engine, then builds a fresh one. The
        // registered listeners stay.
        if (this.seminoleApi != null) {
            L.d(L.TAG, "createEngine 多次调用");
            this.seminoleApi.destroyEngine();
        }
        // The log and event loop are built first because SeminoleApi.createEngine takes them; they
        // and the five observers below all wrap the same seminoleCallBack, so every engine event
        // ends up in that one dispatcher.
        SeminoleVKLog log = new SeminoleVKLog(seminoleCallBack);
        SeminoleVKEventLoop eventLoop = new SeminoleVKEventLoop(seminoleCallBack);
        // Unknown ints fall back to defaults here instead of failing; see getAppType and
        // getClassRoomType.
        com.cyvonex.seminole.AppType appTp = getAppType(appType);
        com.cyvonex.seminole.ClassroomType classTp = getClassRoomType(classroomType);
        seminoleApi = SeminoleApi.createEngine(appTp
                , classTp, log, eventLoop);
        SeminoleAPiObserver apiObserver = new SeminoleAPiObserver(seminoleCallBack);
        SeminoleAudioObserver audioObserver = new SeminoleAudioObserver(seminoleCallBack);
        SeminoleVideoObserver videoObserver = new SeminoleVideoObserver(seminoleCallBack);
        SeminoleSignalObserver signalObserver = new SeminoleSignalObserver(seminoleCallBack);
        SeminoleNetworkObserver networkObserver = new SeminoleNetworkObserver(seminoleCallBack);
        seminoleApi.setApiObserver(apiObserver);
        seminoleApi.setAudioObserver(audioObserver);
        seminoleApi.setVideoObserver(videoObserver);
        seminoleApi.setSignalObserver(signalObserver);
        seminoleApi.setNetworkObserver(networkObserver);
        // Placed after seminoleApi is assigned because setDebug returns early while the engine is
        // null; setupProxy below has the same need.
        setDebug(5);
        //setup System Proxy
        setupProxy();
    }

    private com.cyvonex.seminole.ClassroomType getClassRoomType(int classroomType) {
        // The null start is overwritten on every path; the default maps an unrecognized value such
        // as 9 to CLASSROOM_ALTAR.
        com.cyvonex.seminole.ClassroomType classTp = null;
        switch (classroomType) {
            case IRaptor.ClassroomType.CLASSROOM_ALTAR: {
                classTp = com.cyvonex.seminole.ClassroomType.CLASSROOM_ALTAR;
                break;
            }
            case IRaptor.ClassroomType.CLASSROOM_INVOKER: {
                classTp = com.cyvonex.seminole.ClassroomType.CLASSROOM_INVOKER;
                break;
            }
            case IRaptor.ClassroomType.CLASSROOM_ALTAR_V2: {
                classTp = com.cyvonex.seminole.ClassroomType.CLASSROOM_ALTAR_V2;
                break;
            }
            default: {
                classTp = com.cyvonex.seminole.ClassroomType.CLASSROOM_ALTAR;
                break;
            }
        }
        return classTp;
    }

    private com.cyvonex.seminole.AppType getAppType(int appType) {
        // Unrecognized values fall back to APP_PARENT, so passing 0 yields the parent type rather
        // than an error.
        com.cyvonex.seminole.AppType appTp = null;
        switch (appType) {
            case IRaptor.AppType.APP_STUDENT: {
                appTp = com.cyvonex.seminole.AppType.APP_STUDENT;
                break;
            }
            case IRaptor.AppType.APP_TEACHER: {
                appTp = com.cyvonex.seminole.AppType.APP_TEACHER;
                break;
            }
            case IRaptor.AppType.APP_PARENT: {
                appTp = com.cyvonex.seminole.AppType.APP_PARENT;
                break;
            }
            default: {
                appTp = com.cyvonex.seminole.AppType.APP_PARENT;
            }
        }
        return appTp;
    }

    @Override
    public boolean setHostAddress(String hostAddress) {
        // Requires a live engine: before createEngine or after destroyEngine this throws
        // NullPointerException; the boolean is whatever the engine returns.
        checkIsNull(seminoleApi);
        return seminoleApi.setHostAddress(hostAddress);
    }

    @Override
    public boolean setAccessToken(String accessToken) {
        checkIsNull(seminoleApi);
        return seminoleApi.setAccessToken(accessToken);
    }

    @Override
    public void setPROXY(boolean enabled, String proxyHost, int proxyPort) {
        checkIsNull(seminoleApi);
        seminoleApi.setProxy(enabled, proxyHost, proxyPort);
    }

    @Override
    public boolean initClassroom(String params) {
        // The wrapper enforces no order between initClassroom, startClassroom and the host and
        // token setters; it only checks that an engine exists.
        checkIsNull(seminoleApi);
        return seminoleApi.initClassroom(params);
    }

    @Override
    public boolean startClassroom(String params) {
        checkIsNull(seminoleApi);
        return seminoleApi.startClassroom(params);
    }

    /**
     * 接口描述：出教室
     */
    @Override
    public void exitClassroom() {
        checkIsNull(seminoleApi);
        seminoleApi.exitClassroom();
    }


    /**
     * 销毁引擎，清理引流持有的所有回调
     */
    @Override
    public boolean destroyEngine() {
        // Calling this with no engine, including a second time in a row, throws
        // NullPointerException here.
        checkIsNull(seminoleApi);
        boolean result = seminoleApi.destroyEngine();
        // Listeners are cleared before seminoleApi is set to null because each register method
        // calls checkIsNull and would throw once the field is null; clearing them means a later
        // createEngine starts with no listeners.
        registerAppCmdCallback(null);
        registerAudioDataCallBack(null);
        registerCameraCtrlResponseCallback(null);
        registerClassroomStateCallback(null);
        registerLogCallback(null);
        registerMicCtrlResponseCallback(null);
        registerSignalCallback(null);
        registerSpeakerCtrlResponseCallback(null);
        registerVideoDataCallBack(null);
        // After this, isRaptorInit returns false and createEngine must run again before any
        // engine-bound call.
        this.seminoleApi = null;
        return result;
    }

    @Override
    public void sendSignalMsg(String appInfo) {
        // The command methods below pass their string unchanged to the engine method of the same
        // name; its format is the engine's concern.
        checkIsNull(seminoleApi);
        seminoleApi.sendSignalMsg(appInfo);
    }

    @Override
    public void roomCtrl(String appInfo) {
        checkIsNull(seminoleApi);
        seminoleApi.roomCtrl(appInfo);
    }

    @Override
    public void cameraCtrl(String appInfo) {
        checkIsNull(seminoleApi);
        seminoleApi.cameraCtrl(appInfo);
    }

    @Override
    public void micCtrl(String appInfo) {
        checkIsNull(seminoleApi);
        seminoleApi.micCtrl(appInfo);
    }

    @Override
    public void speakerCtrl(String appInfo) {
        checkIsNull(seminoleApi);
        seminoleApi.speakerCtrl(appInfo);
    }

    @Override
    public void externalCtrl(String appInfo) {
        checkIsNull(seminoleApi);
        seminoleApi.externalCtrl(appInfo);
    }

    @Override
    public void registerVideoDataCallBack(VideoDataCallBack callback) {
        // Registration needs a live engine even though it only stores the field, so listeners must
        // be set after createEngine; passing null unregisters.
        checkIsNull(seminoleApi);
        this.videoDataCallBack = callback;
    }

    @Override
    public void registerAudioDataCallBack(AudioDataCallBack callback) {
        checkIsNull(seminoleApi);
        this.audioDataCallBack = callback;
    }

    @Override
    public void registerClassroomStateCallback(ClassroomStateCallback callback) {
        checkIsNull(seminoleApi);
        this.classroomStateCallback = callback;
    }


    @Override
    public void registerCameraCtrlResponseCallback(CameraCtrlResponseCallback callback) {
        checkIsNull(seminoleApi);
        this.cameraCtrlResponseCallback = callback;
    }

    @Override
    public void registerMicCtrlResponseCallback(MicCtrlResponseCallback callback) {
        checkIsNull(seminoleApi);
        this.micCtrlResponseCallback = callback;
    }

    @Override
    public void registerSpeakerCtrlResponseCallback(SpeakerCtrlResponseCallback callback) {
        checkIsNull(seminoleApi);
        this.speakerCtrlResponseCallback = callback;
    }


    @Override
    public void registerAppCmdCallback(AppCmdCallback callback) {
        checkIsNull(seminoleApi);
        this.appCmdCallback = callback;
    }

    @Override
    public void registerSignalCallback(SignalCallback callback) {
        checkIsNull(seminoleApi);
        this.mSignalCallback = callback;
    }

    @Override
    public void registerLogCallback(LogCallback logCallback) {
        checkIsNull(seminoleApi);
        this.logCallback = logCallback;
    }

    @Override
    public void setSpeakerMediaMode(boolean enable) {
        // Static switch that takes effect without an engine, unlike the instance setters.
        SeminoleApi.setSpeakerMediaMode(enable);
    }

    @Override
    public void setFaceEngineMode(boolean enabled) {
        SeminoleApi.setFaceEngineMode(enabled);
    }


    /**
     * 主动上报网络状态
     *
     * @param jsonStr
     */
    @Override
    public void setNetworkStatus(String jsonStr) {
        checkIsNull(seminoleApi);
        // The JSON text is passed through unparsed; nothing here validates it.
        seminoleApi.setNetworkStatus(jsonStr);
    }

    /**
     * 主动上报App状态
     *
     * @param jsonStr
     */
    @Override
    public void setAppStatus(String jsonStr) {
        checkIsNull(seminoleApi);
        seminoleApi.setAppStatus(jsonStr);
    }


    @Override
    public void sendVideoFrame(int width, int height, int rotation, ISVideoFrame srcVideoFrame) {
        checkIsNull(seminoleApi);
        // Width, height and rotation go to the engine alongside the frame unchanged; no size or
        // rotation checks happen here.
        seminoleApi.sendVideoFrame(width, height, rotation, srcVideoFrame);
    }

    @Override
    public void sendAudioFrame(ISAudioFrame audioFrame) {
        checkIsNull(seminoleApi);
        seminoleApi.sendAudioFrame(audioFrame);
    }


    /**
     * Single dispatcher shared by every object created in createEngine. As an instance field it
     * exists from construction and survives engine rebuilds; each method reads the current
     * listener field at call time, so a listener swapped or cleared mid-session takes effect on
     * the next event.
     */
    SeminoleCallBack seminoleCallBack = new SeminoleCallBack() {
        // Core init notifications are accepted and dropped; no listener receives them.
        @Override
        public void onCoreInitState(String moduleName) {
        }

        @Override
        public void onClassroomState(String intent) {
            // A missing listener drops the event silently; the same guard is repeated in each
            // forwarding method below.
            if (RaptorImpl.this.classroomStateCallback == null) {
                return;
            }
            RaptorImpl.this.classroomStateCallback.onClassroomState(intent);
        }


        @Override
        public void onCameraCtrlResponse(String appdata) {
            if (RaptorImpl.this.cameraCtrlResponseCallback == null) {
                return;
            }
            RaptorImpl.this.cameraCtrlResponseCallback.onCameraCtrlResponse(appdata);
        }


        @Override
        public void onMicCtrlResponse(String appdata) {
            if (RaptorImpl.this.micCtrlResponseCallback == null) {
                return;
            }
            // The log line is written only when a listener exists, since the null check returns
            // first.
            L.d(L.TAG, "MicCtrl " + appdata);
            RaptorImpl.this.micCtrlResponseCallback.onMicCtrlResponse(appdata);
        }


        @Override
        public void onSpeakerCtrlResponse(String appdata) {
            if (RaptorImpl.this.speakerCtrlResponseCallback == null) {
                return;
            }
            L.d(L.TAG, "SpeakerCtrl  " + appdata);
            RaptorImpl.this.speakerCtrlResponseCallback.onSpeakerCtrlResponse(appdata);
        }

        @Override
        public void onAppData(String traceInfo, int code, String msg) {
            if (RaptorImpl.this.appCmdCallback == null) {
                return;
            }
            RaptorImpl.this.appCmdCallback.onAppData(traceInfo, code, msg);
        }

        @Override
        public void onRemoteAudioFrame(String traceInfo, ISAudioFrame audioFrame) {
            if (audioDataCallBack != null) {
                audioDataCallBack.onRemoteAudioFrame(traceInfo, audioFrame);
            }
        }

        @Override
        public void onRemoteAudioVolume(String traceInfo, int volume) {
            if (audioDataCallBack != null) {
                audioDataCallBack.onRemoteAudioVolume(traceInfo, volume);
            }
        }

        @Override
        public void onRemoteVideoFrame(String traceInfo, ISVideoFrame videoFrame) {
            if (videoDataCallBack != null) {
                videoDataCallBack.onRemoteVideoFrame(traceInfo, videoFrame);
            }
        }

        @Override
        public void onPriviewVideoFrame(String traceInfo, ISVideoFrame videoFrame) {
            if (videoDataCallBack != null) {
                videoDataCallBack.onPriviewVideoFrame(traceInfo, videoFrame);
            }
        }

        // Preview frames are never pre-processed; always returns null
        @Override
        public ISVideoFrame onPreProcessPriviewVideoFrame(String traceInfo, ISVideoFrame videoFrame) {
            return null;
        }

        @Override
        public void onConnectionState(NetWorkCallBack.LinkState state, String IP) {
            if (mNetWorkCallBack != null) {
                mNetWorkCallBack.onConnectionState(state, IP);
            }
        }

        @Override
        public void onSignalState(String userId, int cmd, String data) {
            if ((mSignalCallback != null)) {
                mSignalCallback.onSignalState(userId, cmd, data);
            }
        }

        @Override
        public void onRemoteAppData(String userId, int code, String data) {
            if ((mSignalCallback != null)) {
                mSignalCallback.onRemoteAppData(userId, code, data);
            }
        }

        @Override
        public void sc(String module, String log) {
            // Engine log output reaches the app only through logCallback; with none registered,
            // log lines are discarded.
            if (logCallback != null) {
                logCallback.sc(module, log);
            }
        }
    };


    /**
     * 测试代码，内部使用
     *
     * @param cmdMsg
     */
    @Override
    public void testEntry(String cmdMsg) {
        checkIsNull(seminoleApi);
        seminoleApi.testEntry(cmdMsg);
    }

    @Override
    public void setEnvParams(ConfigParams params, String value) {
        checkIsNull(seminoleApi);
        // Although the call is static, an engine must exist first because checkIsNull runs before
        // it; getEnvParams below has no such check.
        SeminoleApi.setEnvParams(params, value);
    }

    @Override
    public String getEnvParams(ConfigParams params) {
        return SeminoleApi.getEnvParams(params);
    }

    /**
     * The parameter shadows the field, so callers pass seminoleApi explicitly; it throws rather
     * than returning so each public method stops before touching a null engine.
     */
    public void checkIsNull(SeminoleApi seminoleApi) {
        if (seminoleApi == null) {
            throw new NullPointerException("seminoleApi is null");
        }
    }

    // The requested level is ignored; the engine always runs at level 5
    @Override
    public void setDebug(int level) {
        // With no engine the call is skipped, so calling setDebug before createEngine has no
        // effect.
        if (this.seminoleApi == null) {
            return;
        }
        SeminoleApi.setDebug(5);
    }


    /**
     * 设置为系统默认代理
     */
    private void setupProxy() {
        // Reads the JVM-wide HTTP proxy properties. A missing port becomes -1 and skips the proxy,
        // while a port of "8080" gives setProxy(true, host, 8080); a non-numeric port makes
        // Integer.parseInt throw NumberFormatException, which leaves createEngine with the engine
        // and observers already set.
        String host = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int port = Integer.parseInt(portStr != null ? portStr : "-1");
        if (!TextUtils.isEmpty(host) && port != -1 && this.seminoleApi != null) {
            seminoleApi.setProxy(true, host, port);
        }
    }


    public boolean isRaptorInit() {
        // True only between a createEngine and the next destroyEngine; callers can test this
        // instead of catching the NullPointerException from checkIsNull.
        return this.seminoleApi != null;
    }
}
