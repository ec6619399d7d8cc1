package com.cyvonex.raptor;

import com.cyvonex.raptor.interfaces.AppCmdCallback;
import com.cyvonex.raptor.interfaces.AudioDataCallBack;
import com.cyvonex.raptor.interfaces.CameraCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.ClassroomStateCallback;
import com.cyvonex.raptor.interfaces.LogCallback;
import com.cyvonex.raptor.interfaces.MicCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.SignalCallback;
import com.cyvonex.raptor.interfaces.SpeakerCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.VideoDataCallBack;
import com.cyvonex.seminole.ConfigParams;
import com.cyvonex.seminole.ISAudioFrame;
import com.cyvonex.seminole.ISVideoFrame;
import com.cyvonex.seminole.SignalApi;

/**
 * 支持三种SDKMODEL
 * setSdkMode(SdkMode.SDK_MODE_NORMAL);//默认情况
 * setSdkMode(SdkMode.SDK_MODE_MEDIA);//支持纯媒体模式
 * setSdkMode(SdkMode.SDK_MODE_SIGNAL);//支持纯信令模式模式
 * <p>
 * 支持QOE开关
 * SeminoleApi.setQOEMode(true);
 * <p>
 * <p>
 * 1. 创建Raptor引擎
 * 2. 设置服务器地址（可选，必须在实例引擎后，进入教室前调用）
 * 3. 设置AccessToken,sidcar服务器鉴权
 * 4. initClassroom 与discipline服务器通行
 * 5. satartClassroom 与sidecar服务器通行
 * 6. Raptor 回调初成，发送API
 * 7. Raptor destory
 */
public interface IRaptor {

    /**
     * App type codes passed to createEngine. The implementation maps any value outside 0x01 to
     * 0x03 to the parent type. A wrong code therefore yields a parent session instead of an error.
     */
    class AppType {
        // 老师
        public static final int APP_TEACHER = 0x01;
        // 学生
        public static final int APP_STUDENT = 0x02;
        // 家长
        public static final int APP_PARENT = 0x03;
    }


    /**
     * Mode codes for setSdkMode. The mode is a static engine-library setting and can be set before
     * createEngine. An unlisted value is not rejected; it reaches the library as its unknown mode.
     */
    class SdkMode {
        // 媒体+信令
        public static final int SDK_MODE_NORMAL = 0x01;
        // 仅仅信令模式
        public static final int SDK_MODE_SIGNAL = 0x02;
        // 媒体模式
        public static final int SDK_MODE_MEDIA = 0x03;
    }

    /**
     * 出入场类型
     * <p>
     */
    class ClassroomType {
        // 教室密码直接进入
        public static final int CLASSROOM_ALTAR = 0x01;
        // 教室被邀请
        public static final int CLASSROOM_INVOKER = 0x02;
        // 教室密码直接进入，用于支撑统一排课
        public static final int CLASSROOM_ALTAR_V2 = 0x03;
    }

    /**
     * 接口描述：获取Seminole对象，如果需要直接调用Seminole底层API，可以调用此函,一般不推荐
     **/
    @Deprecated
    SignalApi getSignalInstance();

    /**
     * 获取版本信息
     */
    String getVersion();


    /**
     * 设置APP工作模式，媒体+信令，纯信令，纯媒体，
     *
     * @SdkMode
     */
    void setSdkMode(int mode);

    /**
     * @param enabled QOE模式开关
     */
    void setQOEMode(boolean enabled);


    /**
     * 接口描述：初始引流
     *
     * @param appTyp   App类型
     *                 老师APP： APP_TEACHER = 1
     *                 学生APP:
     *                 家长APP:
     * @param certType 鉴权方式
     *                 Sidecore 服务器鉴权
     *                 1.密码模式
     *                 CLASSROOM_ALTAR = 0x01;
     *                 <p>
     *                 2. Token模式  --->用户鉴权用户信息
     *                 CLASSROOM_INVOKER  = 0x02;
     */
    void createEngine(int appTyp, int certType);

    // 设置Sidecore sdp服务器地址
    boolean setHostAddress(String hostAddress);

    // 设置Sidecore 服务器鉴权用户
    boolean setAccessToken(String accessToken);

    /**
     * 设置代理服务器
     *
     * @param enabled
     * @param proxyHost
     * @param proxyPort
     */
    void setPROXY(boolean enabled, String proxyHost, int proxyPort);

    /**
     * 接口描述： 用户进入教室
     *
     * @param appInfo
     */
    boolean initClassroom(String appInfo);


    /**
     * 结构描述: 开始教室
     */
    boolean startClassroom(String appInfo);

    /***
     * 接口描述：退出教室
     */
    void exitClassroom();

    /**
     * 销毁Raptor引流
     */
    boolean destroyEngine();


    /**
     * 接口描述：发送AppCmd给远端
     *
     * @param cmdMsg
     */
    void sendSignalMsg(String cmdMsg);

    /***
     * 接口描述：上下课指令
     * @param cmdMsg
     */
    void roomCtrl(String cmdMsg);

    /**
     * 接口描述：Camera控制
     *
     * @param cmdMsg
     */
    void cameraCtrl(String cmdMsg);

    /**
     * 接口描述：Microphone控制
     *
     * @param cmdMsg
     */
    void micCtrl(String cmdMsg);

    /**
     * 接口描述：speaker控制
     *
     * @param cmdMsg
     */
    void speakerCtrl(String cmdMsg);

    /**
     * 接口描述:
     * externalCtrl功能描述:
     *
     * @param cmdinfo
     */
    void externalCtrl(String cmdinfo);


    /**
     * 接口描述：
     * 视频处理回调
     *
     * @param callback
     */
    void registerVideoDataCallBack(VideoDataCallBack callback);


    /**
     * 接口描述：
     * 音频处理回调，远程音频帧与远程音频音量
     *
     * @param callback
     */
    void registerAudioDataCallBack(AudioDataCallBack callback);

    /**
     * 接口描述：
     * 教室状态回调
     *
     * @param callback
     */
    void registerClassroomStateCallback(ClassroomStateCallback callback);

    /*
     * 接口描述：
     * Camera开关反馈回调
     *
     * @param callback
     */
    void registerCameraCtrlResponseCallback(CameraCtrlResponseCallback callback);

    /**
     * 接口描述：
     * 麦克风开关反馈回调
     *
     * @param callback
     */
    void registerMicCtrlResponseCallback(MicCtrlResponseCallback callback);

    /**
     * 接口描述：
     * 喇叭开关反馈回调
     *
     * @param callback
     */
    void registerSpeakerCtrlResponseCallback(SpeakerCtrlResponseCallback callback);

    /**
     * 接口描述：
     * 应用层App数据回调
     *
     * @param callback
     */
    void registerAppCmdCallback(AppCmdCallback callback);

    /**
     * 接口描述：
     * 信令状态与远端App数据回调
     *
     * @param callback
     */
    void registerSignalCallback(SignalCallback callback);


    /**
     * 接口描述：
     * Log输出回调
     *
     * @param callback
     */
    void registerLogCallback(LogCallback callback);

    /**
     * 是否是媒体模式
     */
    void setSpeakerMediaMode(boolean enable);


    /**
     * 设置人脸算发模式
     *
     * @param enabled
     */
    void setFaceEngineMode(boolean enabled);

    /***
     * 接口描述：应用层主动上报网络状态
     * @param jsonStr
     */
    void setNetworkStatus(String jsonStr);


    /***
     * 接口描述：应用层主动上报App状态
     * @param jsonStr
     */
    void setAppStatus(String jsonStr);


    /**
     * 接口描述：
     * 传送Video数据
     *
     * @param srcVideoFrame
     */
    void sendVideoFrame(int width, int height, int rotation, ISVideoFrame srcVideoFrame);

    /**
     * 接口描述：传送audio数据至engine
     *
     * @param audioFrame
     */
    void sendAudioFrame(ISAudioFrame audioFrame);


    /**
     * 内部测试接口，不建议使用 。
     *
     * @param entry
     */
    void testEntry(String entry);


    /**
     * 仅仅用于内部测试。
     *
     * @param configParams
     * @param value
     */
    void setEnvParams(ConfigParams configParams, String value);


    /**
     * Reads an environment parameter straight from the engine library. Unlike setEnvParams, it
     * works without a created engine.
     */
    String getEnvParams(ConfigParams configParams);

    /**
     * Debug level for the engine library. It has no effect before createEngine or after
     * destroyEngine, and createEngine applies it itself once the engine exists.
     */
    void setDebug(int debug);


}
