// Stand-in for the Seminole RTC SDK engine (a native engine): answers each call through the registered observers, on the app's event loop; with no server, it loops the local camera and microphone back as the remote stream of the local user (the "uid" of the classroom info).
package com.cyvonex.seminole;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class SeminoleApi {
    private static final String TAG = "seminole";
    /** This engine plays no audio itself, so the app is told to play the remote PCM. */
    private static final String VENDOR = "0";
    private static final int FRAME_MS = 66;
    private static final int SAMPLES_PER_FRAME = 16000 * FRAME_MS / 1000;
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    private static ISLogger sLogger;
    private static SdkMode sSdkMode = SdkMode.SDK_MODE_NORMAL;
    private static final Map<ConfigParams, String> sEnv = new EnumMap<>(ConfigParams.class);

    private final ISEventLoop mLoop;
    private final SignalApi mSignal = new SignalApi();
    private ISApiObserver mApiObserver = new ISApiObserver();
    private ISAudioObserver mAudioObserver = new ISAudioObserver();
    private ISVideoObserver mVideoObserver = new ISVideoObserver();
    private ISSignalObserver mSignalObserver = new ISSignalObserver();
    private ISNetworkObserver mNetworkObserver = new ISNetworkObserver();
    private String mHost;
    private String mUid = "";
    private boolean mRunning;
    /** Whether the media clock's next tick is posted; an exit and a new start within one frame keep that one tick. */
    private boolean mClockQueued;
    private int mTick;
    private ISVideoFrame mExternalVideo;
    private byte[] mExternalAudio;

    private SeminoleApi(ISEventLoop loop) {
        mLoop = loop;
    }

    public static String getVersion() {
        return "seminole-stand-in";
    }

    public static SeminoleApi createEngine(AppType appType, ClassroomType classroomType, ISLogger logger, ISEventLoop loop) {
        sLogger = logger;
        log("createEngine " + appType + " " + classroomType);
        return new SeminoleApi(loop);
    }

    public static void setSdkMode(SdkMode mode) {
        sSdkMode = mode;
        log("setSdkMode " + mode);
    }

    public static void setQOEMode(boolean enable) {
        log("setQOEMode " + enable);
    }

    public static void setSpeakerMediaMode(boolean enable) {
        log("setSpeakerMediaMode " + enable);
    }

    public static void setFaceEngineMode(boolean enable) {
        log("setFaceEngineMode " + enable);
    }

    public static void setDebug(int level) {
        log("setDebug " + level);
    }

    public static void setEnvParams(ConfigParams params, String value) {
        sEnv.put(params, value);
    }

    public static String getEnvParams(ConfigParams params) {
        return sEnv.get(params);
    }

    private static void log(String msg) {
        if (sLogger != null) {
            sLogger.info(TAG, msg);
        }
    }

    public SignalApi getSinalInstance() {
        return mSignal;
    }

    public void setApiObserver(ISApiObserver observer) {
        mApiObserver = observer;
    }

    public void setAudioObserver(ISAudioObserver observer) {
        mAudioObserver = observer;
    }

    public void setVideoObserver(ISVideoObserver observer) {
        mVideoObserver = observer;
    }

    public void setSignalObserver(ISSignalObserver observer) {
        mSignalObserver = observer;
    }

    public void setNetworkObserver(ISNetworkObserver observer) {
        mNetworkObserver = observer;
    }

    public boolean setHostAddress(String host) {
        mHost = host;
        log("setHostAddress " + host);
        return true;
    }

    public boolean setAccessToken(String token) {
        log("setAccessToken " + (token != null && !token.isEmpty()));
        return true;
    }

    public boolean setProxy(boolean enabled, String host, int port) {
        log("setProxy " + enabled + " " + host + ":" + port);
        return true;
    }

    public boolean initClassroom(String appInfo) {
        try {
            mUid = new JSONObject(appInfo).optString("uid", "");
        } catch (JSONException e) {
            mUid = "";
        }
        log("initClassroom " + mUid);
        mLoop.post(() -> mApiObserver.onCoreInitState("initClassroom"), 0);
        return true;
    }

    public boolean startClassroom(String appInfo) {
        log("startClassroom");
        mLoop.post(() -> mNetworkObserver.onConnectionState(LinkState.CONNECTED, mHost), 0);
        mLoop.post(() -> mApiObserver.onClassroomState(state("started")), 0);
        if (!mClockQueued && sSdkMode != SdkMode.SDK_MODE_SIGNAL) {
            mClockQueued = true;
            mLoop.post(mMediaClock, FRAME_MS);
        }
        mRunning = true;
        return true;
    }

    public void exitClassroom() {
        log("exitClassroom");
        mRunning = false;
        mLoop.post(() -> mNetworkObserver.onConnectionState(LinkState.DISCONNECTED, mHost), 0);
        mLoop.post(() -> mApiObserver.onClassroomState(state("exited")), 0);
    }

    public boolean destroyEngine() {
        log("destroyEngine");
        mRunning = false;
        mApiObserver = new ISApiObserver();
        mAudioObserver = new ISAudioObserver();
        mVideoObserver = new ISVideoObserver();
        mSignalObserver = new ISSignalObserver();
        mNetworkObserver = new ISNetworkObserver();
        return true;
    }

    public void sendSignalMsg(String msg) {
        log("sendSignalMsg " + msg);
        if (sSdkMode != SdkMode.SDK_MODE_MEDIA) {
            mLoop.post(() -> mSignalObserver.onRemoteAppData(mUid, 0, msg), 0);
        }
    }

    public void roomCtrl(String cmd) {
        mLoop.post(() -> mApiObserver.onClassroomState(cmd), 0);
    }

    public void cameraCtrl(String cmd) {
        mLoop.post(() -> mApiObserver.onCameraCtrlResponse(cmd), 0);
    }

    public void micCtrl(String cmd) {
        mLoop.post(() -> mApiObserver.onMicCtrlResponse(cmd), 0);
    }

    public void speakerCtrl(String cmd) {
        mLoop.post(() -> mApiObserver.onSpeakerCtrlResponse(cmd), 0);
    }

    public void externalCtrl(String cmd) {
        mLoop.post(() -> mApiObserver.onAppData("externalCtrl", 0, cmd), 0);
    }

    public void setNetworkStatus(String json) {
        log("setNetworkStatus " + json);
    }

    public void setAppStatus(String json) {
        log("setAppStatus " + json);
    }

    public void testEntry(String cmd) {
        log("testEntry " + cmd);
    }

    /** The app's frame replaces the camera from now on. */
    public void sendVideoFrame(int width, int height, int rotation, ISVideoFrame frame) {
        mExternalVideo = new ISVideoFrame(frame.getMUid(), frame.getMStreamid(), frame.getMBuffer(), width, height);
    }

    /** The app's PCM replaces the microphone for the next frame. */
    public void sendAudioFrame(ISAudioFrame frame) {
        byte[] pcm = new byte[frame.getBuffer().size()];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = frame.getBuffer().get(i);
        }
        mExternalAudio = pcm;
    }

    private String state(String state) {
        try {
            return new JSONObject().put("state", state).put("uid", mUid).put("vendor", VENDOR).toString();
        } catch (JSONException e) {
            return state;
        }
    }

    private final Runnable mMediaClock = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                mClockQueued = false;
                return;
            }
            ISVideoFrame camera = mExternalVideo != null ? mExternalVideo : cameraFrame(mTick);
            byte[] pcm = mExternalAudio != null ? mExternalAudio : microphone(mTick);
            mExternalAudio = null;
            mTick++;
            ISVideoFrame preview = new ISVideoFrame("preview", "1", camera.getMBuffer(), camera.getMWidth(), camera.getMHeight());
            ISVideoFrame processed = mVideoObserver.onPreProcessPriviewVideoFrame("preview", preview);
            mVideoObserver.onPriviewVideoFrame("preview", processed != null ? processed : preview);
            if (!mUid.isEmpty()) {
                mVideoObserver.onRemoteVideoFrame(mUid, new ISVideoFrame(mUid, "1", camera.getMBuffer(), camera.getMWidth(), camera.getMHeight()));
                mAudioObserver.onRemoteAudioFrame(mUid, new ISAudioFrame(pcm, volume(pcm)));
            }
            mLoop.post(this, FRAME_MS);
        }
    };

    /** A moving diagonal grey ramp in I420. */
    private static ISVideoFrame cameraFrame(int tick) {
        int ySize = WIDTH * HEIGHT;
        byte[] yuv = new byte[ySize * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                yuv[y * WIDTH + x] = (byte) (x + y + tick * 4);
            }
        }
        Arrays.fill(yuv, ySize, yuv.length, (byte) 128);
        return new ISVideoFrame("preview", "1", yuv, WIDTH, HEIGHT);
    }

    /** A 440 Hz tone whose loudness rises and falls, as 16-bit little-endian PCM. */
    private static byte[] microphone(int tick) {
        byte[] pcm = new byte[SAMPLES_PER_FRAME * 2];
        double amplitude = 3000 + (tick % 10) * 2500;
        for (int i = 0; i < SAMPLES_PER_FRAME; i++) {
            long n = (long) tick * SAMPLES_PER_FRAME + i;
            short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * n / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** Peak level of 16-bit little-endian PCM, 0 to 100. */
    private static int volume(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak * 100 / 32768;
    }
}
