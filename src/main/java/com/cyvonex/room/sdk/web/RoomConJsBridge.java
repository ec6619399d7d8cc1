/*
 * Dispatches commands from the room web page by type string. Layout and start commands are
 * rebroadcast in-process on RoomContainerView.ROOM_ACTION, cache and file commands go to
 * RoomDownLoadUtil, and types with no branch of their own go to a RaptorJsBridge that is created
 * on first use. Replies from that bridge pass through mRaptorJsCallBack, which records any vendor
 * they carry and then hands them to the RoomConJsCallBack given at construction. Download progress
 * and results are reported back through that same callback as JSON strings.
 */
package com.cyvonex.room.sdk.web;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyvonex.libs.hyper.Param;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.raptor.web.RaptorJsBridge;
import com.cyvonex.raptor.web.RaptorJsCallBack;
import com.cyvonex.room.sdk.download.DownLoadException;
import com.cyvonex.room.sdk.download.DownLoadListener;
import com.cyvonex.room.sdk.web.util.RoomDownLoadUtil;
import com.cyvonex.room.sdk.web.view.RoomContainerView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomConJsBridge {

    RoomConJsCallBack mRoomConJsCallBack;
    RaptorJsBridge mRaptorJsBridge;
    /**
     * Wraps the caller's callback so every non-empty engine reply is checked for a vendor first;
     * empty replies are dropped and not forwarded.
     */
    RaptorJsCallBack mRaptorJsCallBack = new RaptorJsCallBack() {
        @Override
        public void callBack(String message) {
            if(!TextUtils.isEmpty(message)) {
                setVendor(message);
                if (mRoomConJsCallBack != null) {
                    mRoomConJsCallBack.callBack(message);
                }
            }
        }
    };

    public RoomConJsBridge(RoomConJsCallBack callback){
        mRoomConJsCallBack = callback;
    }

    /**
     * 业务扩展
     * @param type
     * @param content
     */
    public void callNative(String type,String content, Context context){

        // type must not be null: the chain below calls type.equals, which throws on null.
        L.d("ray1 container business type = "+ type + " ; content = " + content);


        // This check is a separate if and not part of the else-if chain below, so "startClassroom"
        // also reaches the final else and is forwarded to RaptorJsBridge after the broadcast.
        if ("startClassroom".equals(type)) {

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(RoomContainerView.ROOM_ACTION);
            intent.putExtra("startClassroom",type);
            localBroadcastManager.sendBroadcast(intent);
        }
        if(type.equals("viewPosition")){

            // Each broadcast branch uses its type name as the extra key, so a receiver can tell
            // the command by which extra is present; the content string is passed through
            // unparsed.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(RoomContainerView.ROOM_ACTION);
            intent.putExtra("viewPosition",content);
            localBroadcastManager.sendBroadcast(intent);
        }else if(type.equals("changeViewPosition")){


            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(RoomContainerView.ROOM_ACTION);
            intent.putExtra("changeViewPosition",content);
            localBroadcastManager.sendBroadcast(intent);

        }else if(type.equals("callKeyboard")){


        }else if(type.equals("audioControl")){


        }else if (type.equals("set")) {


        }else if(type.equals("heartbeat")) {


        }else if(type.equals("clearCache")){
            //clearCache
            RoomDownLoadUtil.clearCache(context);
        }else if(type.equals("sendSignalMsg1")){
            try {
                // content must be JSON whose "msg" field is itself a JSON string. If "msg" is
                // missing, optString gives "", new JSONObject("") throws, and nothing is sent.
                JSONObject joContent = new JSONObject(content);
                JSONObject joMsg = new JSONObject(joContent.optString("msg",""));
                // The timestamp is added as a string of epoch milliseconds, and msg is then
                // written back as a string, not as a nested object. For example,
                // {"msg":"{\"a\":1}"} becomes {"msg":"{\"a\":1,\"timestamp\":\"<ms>\"}"}.
                joMsg.put("timestamp", ""+System.currentTimeMillis());

                joContent.put("msg",joMsg.toString());
                L.d("ray", "11122 = "+joContent.toString());

                // The bridge is created lazily and shared with the fallback branch, so both send
                // through one instance whose replies go to mRaptorJsCallBack.
                if(mRaptorJsBridge == null){
                    mRaptorJsBridge = new RaptorJsBridge(mRaptorJsCallBack);
                }
                mRaptorJsBridge.callNative(RaptorJsBridge.sendSignalMsg,joContent.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;

        }else if(type.equals("downloadFile")){
            downLoadFile(content,context);
        }else if(type.equals("download")){

        }
        else{
            // Only types that match no branch above get here; types matched by a branch with an
            // empty body are not forwarded.
            if(mRaptorJsBridge == null){
                mRaptorJsBridge = new RaptorJsBridge(mRaptorJsCallBack);
            }
            mRaptorJsBridge.callNative(type,content);
        }
    }

    private void downLoadFile(@Param("content") String content,Context context){
        // Every progress and result message goes out through mRoomConJsCallBack, so without it no
        // download is started.
        if(mRoomConJsCallBack == null) return;

        try {
            JSONObject joContent = new JSONObject(content);
            String filePath = joContent.optString("filePath","");
            if(!TextUtils.isEmpty(filePath)){
                // "filePath" is a comma-separated list of URLs; each one starts its own download
                // with its own listener, and the messages from different files can interleave.
                String[] urls = filePath.split(",");
                for(String urlPath:urls){
                    // The file name is the text after the last '/'. For example, "a/b/c.zip" gives
                    // "c.zip". A URL with no '/' gives the whole string, and one ending in '/'
                    // gives "", which downLoadRoomFile ignores without any callback.
                    String fileName = urlPath.substring(urlPath.lastIndexOf("/")+1);
                    // The reported path is rebuilt here as externalCacheDir/classRoom/fileName,
                    // the same directory that downLoadRoomFile passes to the download manager.
                    File cacheDir = context.getExternalCacheDir();
                    RoomDownLoadUtil.downLoadRoomFile(context, urlPath, fileName, new DownLoadListener() {
                        @Override
                        public void onStart() {
                            // Start is only logged; the page hears nothing until the first
                            // progress message.
                            L.d("ray1","downLoad start");
                        }

                        @Override
                        public void onProgress(int progress, int total) {
                            L.d("ray1","downLoad onProgress");

                            try {
                                JSONObject joParent = new JSONObject();
                                joParent.put("method","downloadFileCallback");
                                JSONObject joContent = new JSONObject();
                                joContent.put("url",urlPath);
                                joContent.put("path",cacheDir.getAbsolutePath()+File.separator+RoomDownLoadUtil.CLASS_ROOM_PATH+ File.separator+fileName);
                                // The percentage is computed in double, for example 512 of 2048
                                // gives 25. If total is 0 the result is infinity or NaN, which the
                                // int cast turns into Integer.MAX_VALUE or 0.
                                joContent.put("percent",(int)(progress*100.0/total));
                                // Status 1 means in progress, 2 means finished and 3 means failed;
                                // all three share the method name "downloadFileCallback" and the
                                // url and path fields.
                                joContent.put("status",1);
                                joParent.put("data",joContent);
                                mRoomConJsCallBack.callBack(joParent.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }


                        @Override
                        public void onSuccess() {

                            try {
                                JSONObject joParent = new JSONObject();
                                joParent.put("method","downloadFileCallback");
                                JSONObject joContent = new JSONObject();
                                joContent.put("url",urlPath);
                                joContent.put("path",cacheDir.getAbsolutePath()+File.separator+RoomDownLoadUtil.CLASS_ROOM_PATH+ File.separator+fileName);
                                joContent.put("status",2);
                                joParent.put("data",joContent);

                                mRoomConJsCallBack.callBack(joParent.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(DownLoadException e) {

                            try {
                                JSONObject joParent = new JSONObject();
                                joParent.put("method","downloadFileCallback");
                                JSONObject joContent = new JSONObject();
                                joContent.put("url",urlPath);
                                joContent.put("path",cacheDir.getAbsolutePath()+File.separator+RoomDownLoadUtil.CLASS_ROOM_PATH+ File.separator+fileName);
                                joContent.put("status",3);
                                joParent.put("data",joContent);
                                if(e!=null) {
                                    // The error text goes on the outer object beside "method", not
                                    // inside "data".
                                    joParent.put("msg", e.getMessage());
                                }
                                mRoomConJsCallBack.callBack(joParent.toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    });
                }
                return;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setVendor(String content){
        // The vendor comes in the "data" of an engine reply, e.g. the classroom state.
        try {
            // optString returns the text form of "data" whether it is stored as a JSON string or
            // as a nested object, so both parse here; a missing "data" gives "" and throws.
            String vendor = new JSONObject(new JSONObject(content).optString("data")).optString("vendor");
            if (!TextUtils.isEmpty(vendor)) {
                // The field is static, so the last non-empty vendor seen by any bridge instance is
                // the one every reader of RoomContainerView.mVendor sees.
                RoomContainerView.mVendor = vendor;
            }
        } catch (JSONException e) {
            // replies whose data is not a JSON object carry no vendor
        }
    }
}
