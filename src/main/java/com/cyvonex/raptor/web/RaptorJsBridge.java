/*
 * Bridges a web page and the native Raptor engine in both directions. callNative takes a method
 * name and a content string from JavaScript, parses JSON parameters where a branch needs them, and
 * calls the matching method on the RaptorImpl singleton. Replies and engine events go back to the
 * page as JSON strings of the form {"method": name, "data": ...} through the RaptorJsCallBack
 * given to the constructor. The inner RaptorCallBack is created and registered on the first
 * createEngine and cleared on destroyEngine, so a later createEngine registers a fresh one.
 */
package com.cyvonex.raptor.web;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyvonex.raptor.IRaptor;
import com.cyvonex.raptor.RaptorImpl;
import com.cyvonex.raptor.interfaces.AppCmdCallback;
import com.cyvonex.raptor.interfaces.CameraCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.ClassroomStateCallback;
import com.cyvonex.raptor.interfaces.LogCallback;
import com.cyvonex.raptor.interfaces.MicCtrlResponseCallback;
import com.cyvonex.raptor.interfaces.SignalCallback;
import com.cyvonex.raptor.interfaces.SpeakerCtrlResponseCallback;
import com.cyvonex.raptor.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:        js bridge
 */
public class RaptorJsBridge {
    /**
     * Outlet to the web page; replies built directly in callNative are sent through its callBack
     * method.
     */
    RaptorJsCallBack mRaptorJsCallBack;
    public RaptorJsBridge(@NonNull RaptorJsCallBack jsCallBack) {
        mRaptorJsCallBack = jsCallBack;
    }
    /**
     * Method names that callNative accepts. JavaScript must send exactly these strings, because
     * they are compared case-sensitively with equals.
     */
    public static final String createEngine="createEngine";
    public static final String setHostAddress="setHostAddress";
    public static final String initClassroom="initClassroom";
    public static final String startClassroom="startClassroom";
    public static final String getVersion="getVersion";
    public static final String setSdkMode="setSdkMode";
    public static final String setQOEMode="setQOEMode";
    public static final String setAccessToken="setAccessToken";
    public static final String setSpeakerMediaMode="setSpeakerMediaMode";
    public static final String setProxy="setProxy";
    public static final String exitClassroom="exitClassroom";
    public static final String destroyEngine="destroyEngine";
    public static final String roomCtrl="roomCtrl";
    public static final String cameraCtrl="cameraCtrl";
    public static final String micCtrl="micCtrl";
    public static final String speakerCtrl="speakerCtrl";
    public static final String externalCtrl="externalCtrl";
    public static final String sendSignalMsg="sendSignalMsg";
    public static final String registerReceiveFromNative="registerReceiveFromNative";



    /**
     * Engine event listener. It is null until the first createEngine and reset by destroyEngine,
     * and the null check stops repeated createEngine calls from building and registering another
     * listener.
     */
    private RaptorCallBack raptorCallBack;
    public void callNative(String type,String content){
        // the access token is not written to the log
        String loggedContent = setAccessToken.equals(type) ? "***" : content;
        L.d("ray1 js type = " + type + " ; content = " + loggedContent);
        // Only type is checked. Content that is not valid JSON throws JSONException in the
        // branches that parse it; the outer catch prints and swallows it, so that engine call is
        // skipped.
        if (TextUtils.isEmpty(type)){
            throw new NullPointerException("js call native method param : method name is " + type );
        }
        // Every branch talks to this same singleton engine.
        IRaptor rapInstance= RaptorImpl.getInstance();
        try {
            //创建引擎
            if (type.equals(createEngine)) {
                // Content looks like {"apptype":1,"roomtype":2}, and any missing key falls back to
                // 0 through getIntParam.
                JSONObject object=new JSONObject(content);
                int appType=getIntParam( object,"apptype");
                int roomType=getIntParam( object,"roomtype");
                rapInstance.createEngine(appType,roomType);
                // The reply reports success whenever createEngine returns without throwing; it
                // carries no result from the engine.
                if (mRaptorJsCallBack != null) {
                    //向web传递信息
                    JSONObject callbackJs = new JSONObject();
                    try {
                        callbackJs.put("method","createEngineCallback");
                        callbackJs.put("data","success");
                        mRaptorJsCallBack.callBack(callbackJs.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // One object serves all six registered callback kinds and reuses the bridge's
                // RaptorJsCallBack for its messages.
                if (raptorCallBack == null) {
                    raptorCallBack = new RaptorCallBack(mRaptorJsCallBack);
                    rapInstance.registerClassroomStateCallback(raptorCallBack);
                    rapInstance.registerAppCmdCallback(raptorCallBack);
                    rapInstance.registerCameraCtrlResponseCallback(raptorCallBack);
                    rapInstance.registerMicCtrlResponseCallback(raptorCallBack);
                    rapInstance.registerSpeakerCtrlResponseCallback(raptorCallBack);
                    rapInstance.registerSignalCallback(raptorCallBack);
                }

            } else if (type.equals(setHostAddress)) {//设置接口地址
                // This branch and several below pass the raw content string to the engine without
                // parsing it.
                rapInstance.setHostAddress(content);

            } else if (type.equals(initClassroom)) {//初始化
                rapInstance.initClassroom(content);

            } else if (type.equals(startClassroom)) {//开始上课
                rapInstance.startClassroom(content);

            } else if (type.equals(getVersion)) {//版本号
                // The reply is {"method":"getVersionCallback","data":version}, and
                // mRaptorJsCallBack is not null-checked in this branch.
                String version = rapInstance.getVersion();
                JSONObject callbackJs = new JSONObject();
                try {
                    callbackJs.put("method","getVersionCallback");
                    callbackJs.put("data", version);
                    mRaptorJsCallBack.callBack(callbackJs.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type.equals(setSdkMode)) {
                JSONObject object = new JSONObject(content);
                // For example {"mode":2} gives 2, while a missing or non-numeric value gives 0.
                int mode=getIntParam(object, "mode");
                rapInstance.setSdkMode(mode);

            } else if (type.equals(setQOEMode)) {
                JSONObject object = new JSONObject(content);
                // Booleans arrive as numbers: {"enable":1} means true, and 0, a missing key or a
                // JSON true all mean false, because getBooleanParam reads an int.
                boolean enable=getBooleanParam(object, "enable");
                rapInstance.setQOEMode(enable);
            } else if (type.equals(setAccessToken)) {
                rapInstance.setAccessToken(content);
            } else if (type.equals(setSpeakerMediaMode)) {
                JSONObject object = new JSONObject(content);
                boolean enable=getBooleanParam(object, "enable");
                rapInstance.setSpeakerMediaMode(enable);
            } else if (type.equals(setProxy)) {
                // A missing ip gives an empty string, a missing port gives 0 and a missing flag
                // gives false, and setPROXY is still called with those values.
                JSONObject object =new JSONObject(content);
                boolean flag;
                String ip = getStringParam(object, "ip");
                int port = getIntParam(object, "port");
                flag = getBooleanParam(object, "flag");

                rapInstance.setPROXY(flag,ip,port);
            } else if (type.equals(exitClassroom)) {
                rapInstance.exitClassroom();
            } else if (type.equals(destroyEngine)) {
                // The listener is cleared before the engine is destroyed so that the next
                // createEngine builds and registers a new one.
                raptorCallBack = null;
                rapInstance.destroyEngine();
            } else if (type.equals(roomCtrl)) {
                rapInstance.roomCtrl(content);
            } else if (type.equals(cameraCtrl)) {
                rapInstance.cameraCtrl(content);
            } else if (type.equals(micCtrl)) {
                rapInstance.micCtrl(content);
            } else if (type.equals(speakerCtrl)) {
                rapInstance.speakerCtrl(content);
            } else if (type.equals(externalCtrl)) {
                rapInstance.externalCtrl(content);
            } else if (type.equals(sendSignalMsg)) {
                rapInstance.sendSignalMsg(content);
            } else if (type.equals(registerReceiveFromNative)) {

            }
        } catch (JSONException e) {
            // Only JSONException is caught, so other runtime exceptions from the engine propagate
            // out of callNative. A type that matches no branch is silently ignored.
            e.printStackTrace();
        }
    }



    /**
     * Returns 0 for a null object, a missing key or a value that cannot be read as an int; numeric
     * strings such as "5" are converted.
     */
    private int getIntParam(JSONObject object,String param) {
        if(object==null)
            return  0;
        return object.optInt(param,0);

    }

    /**
     * Returns an empty string for a null object or a missing key; values that are not strings come
     * back as their text form.
     */
    private String getStringParam(JSONObject object,String param) {
        if(object==null)
            return  "";
        return object.optString(param,"");
    }

    /**
     * Reads the value as an int and treats any non-zero number as true, so 2 gives true. JSON true
     * and false are not numbers and both give false, as does a missing key.
     */
    public boolean getBooleanParam(JSONObject object, String param) {
        if (object == null)
            return false;
        return object.optInt(param,0)!=0;
    }

    /**
     * Listens on the engine side and turns each callback into a JSON message for the web page,
     * keyed by "method". Every callback except sc returns silently when mRaptorJsCallBack is null.
     * A JSONException while building a message is printed and that message is dropped.
     */
    public class RaptorCallBack implements ClassroomStateCallback,
            CameraCtrlResponseCallback,MicCtrlResponseCallback,SpeakerCtrlResponseCallback,AppCmdCallback,SignalCallback,LogCallback {
        /**
         * Separate from the outer field of the same name; it is set only from the constructor
         * argument.
         */
        RaptorJsCallBack mRaptorJsCallBack;
        private static final String methodKey = "method";
        public RaptorCallBack(RaptorJsCallBack jsCallBack) {
            mRaptorJsCallBack = jsCallBack;
        }


        /**
         * Sends {"method":"appCmdCallback","cmd":cmd,"data":data,"error":error}; error stays a
         * number.
         */
        @Override
        public void onAppData(String cmd, int error, String data) {
            if (mRaptorJsCallBack==null){
                return;
            }

            JSONObject object = new JSONObject();
            try {
                object.put(methodKey,"appCmdCallback");
                object.put("cmd", cmd);
                object.put("data", data);
                object.put("error", error);
                mRaptorJsCallBack.callBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCameraCtrlResponse(String response) {
            if (mRaptorJsCallBack==null){
                return;
            }

            JSONObject object = new JSONObject();
            try {
                object.put(methodKey,"cameraCtrlResponseCallback");
                object.put("data", response);
                mRaptorJsCallBack.callBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the state text as "data" under classroomStateCallback.
         */
        @Override
        public void onClassroomState(String state) {
            if (mRaptorJsCallBack==null){
                return;
            }

            JSONObject object = new JSONObject();
            try {
                object.put(methodKey,"classroomStateCallback");
                object.put("data", state);
                mRaptorJsCallBack.callBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMicCtrlResponse(String response) {
            if (mRaptorJsCallBack==null){
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put(methodKey,"micCtrlResponseCallback");
                object.put("data", response);
                mRaptorJsCallBack.callBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSpeakerCtrlResponse(String response) {
            if (mRaptorJsCallBack==null){
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put(methodKey,"speakerCtrlResponseCallback");
                object.put("data", response);
                mRaptorJsCallBack.callBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRemoteAppData(String cmd, int error, String data) {
            if (mRaptorJsCallBack==null){
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put(methodKey,"signalMsgCallback");
                object.put("cmd", cmd);
                object.put("data", data);
                object.put("error", error);
                mRaptorJsCallBack.callBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSignalState(String cmd, int error, String data) {
            if (mRaptorJsCallBack==null){
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put(methodKey,"signalStateCallback");
                object.put("cmd", cmd);
                object.put("data", data);
                object.put("error", error);
                mRaptorJsCallBack.callBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void sc(String TAG, String log) {
            L.d(TAG,log);
        }
    }
}
