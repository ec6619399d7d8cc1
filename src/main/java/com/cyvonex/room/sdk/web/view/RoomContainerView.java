/*
 * Shows one GlVideoView per uid and stream id over a hybrid web page, and places and stacks these
 * views from JSON that arrives by local broadcast. The receiver is registered at construction. It
 * parses the "viewPosition" and "changeViewPosition" extras into a GLViewEntity, then moves,
 * restacks, removes or creates views, and tracks each one in mGLViewCons as a GLViewCon. A
 * "startClassroom" extra registers the engine's video and audio callbacks once, after which frames
 * are routed to the view that matches their uid and stream. Two pool threads report stream start,
 * stream stop and volume changes back to the web page as JavaScript, posted through mHandler, and
 * destroy tears all of this down.
 */
package com.cyvonex.room.sdk.web.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.libs.hyper.webview.Utils;
import com.cyvonex.raptor.IRaptor;
import com.cyvonex.raptor.RaptorImpl;
import com.cyvonex.raptor.interfaces.VideoDataCallBack;
import com.cyvonex.raptor.utils.GsonUtils;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.room.sdk.web.GLViewCon;
import com.cyvonex.room.sdk.web.GLViewEntity;
import com.cyvonex.sdk.player.views.GlVideoView;
import com.cyvonex.seminole.ISAudioFrame;
import com.cyvonex.seminole.ISVideoFrame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomContainerView extends FrameLayout {

    /**
     * Action that LocalReceiver listens for. Senders put JSON in the "startClassroom",
     * "viewPosition" or "changeViewPosition" extras, and one intent may carry several of them.
     */
    public static final String ROOM_ACTION = "com.cyvonex.broadcast.view_position";

    /**
     * Holds one entry per shown view, pairing its latest ViewPosition with its GlVideoView.
     * Copy-on-write iterators work on a snapshot, so frame callbacks can iterate while layout
     * updates add or remove entries.
     */
    CopyOnWriteArrayList<GLViewCon> mGLViewCons = new CopyOnWriteArrayList<>();

    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    LocalBroadcastManager localBroadcastManager;
    HyperWebView mHyperWebView;
    private AudioDataCallBack mAudioDataCallBack;
    /**
     * Parsed with Integer.parseInt on every PCM push, so it must stay a decimal integer string.
     * Being static, a change applies to every instance.
     */
    public static String mVendor = "1";
    /**
     * Set only by registerNativeVeidoCallBack. A non-null value marks that the loops and engine
     * callbacks have been started.
     */
    MsgRunnable mMsgRunnable;
    AudioRunnable mAudioRunnable;
    /**
     * Each runnable loops on its own thread until destroy ends it, so the pool needs exactly these
     * two threads.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * Bound to the looper of the thread that constructs the view. Posts from the pool threads
     * therefore run there, and destroy nulls this field to stop AudioRunnable.
     */
    Handler mHandler = new Handler();
    /**
     * Key is uid + "&" + stream id, and the value holds the latest frame and its arrival time.
     * When a key is absent, the next frame for it is reported as a stream start, and MsgRunnable
     * deletes entries that have been silent for 3 s.
     */
    ConcurrentHashMap<String, FrameMsg> mHashMap = new ConcurrentHashMap<>();

    public RoomContainerView(@NonNull Context context) {
        super(context);
        init();
    }

    public RoomContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setHybridgeWebView(HyperWebView hybridgeWebView) {
        mHyperWebView = hybridgeWebView;
    }

    /**
     * Registering at construction means position broadcasts are handled even before a web view is
     * set. The receiver stays registered until destroy.
     */
    private void init() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction(ROOM_ACTION);
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * GLSurfaceView expects the host to forward onResume and onPause, so these two methods must be
     * called from the host's lifecycle.
     */
    public void onStart() {
        for (GLViewCon glViewCon : mGLViewCons) {
            glViewCon.mGlVideoView.onResume();
        }
    }

    public void onStop() {
        for (GLViewCon glViewCon : mGLViewCons) {
            glViewCon.mGlVideoView.onPause();
        }
    }


    /**
     * Each extra is handled on its own, in a fixed order: callback start first, then the initial
     * layout, then the change. Both layout extras go through the same diff in viewPosition.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            L.d("ray", "LocalReceiver");
            if (ROOM_ACTION.equals(intent.getAction())) {
                final String startClassroom = intent.getStringExtra("startClassroom");
                if (!TextUtils.isEmpty(startClassroom)) {
                    // Repeated start broadcasts are harmless, because registerNativeVeidoCallBack
                    // returns once mMsgRunnable exists.
                    registerNativeVeidoCallBack();
                }
                final String positionJson = intent.getStringExtra("viewPosition");
                if (!TextUtils.isEmpty(positionJson)) {
                    viewPosition(positionJson);
                }
                final String changePositionJson = intent.getStringExtra("changeViewPosition");
                if (!TextUtils.isEmpty(changePositionJson)) {
                    viewPosition(changePositionJson);
                }
            }
        }
    }


    /**
     * Diffs the incoming positions against the existing views. Each incoming entry whose uid and
     * streamId both match a view is applied: removed if isShow is 0, otherwise resized, restacked
     * and moved. The applied entry is then deleted from the list, and createGLView builds whatever
     * remains. When no views exist yet, the whole list goes straight to createGLView.
     */
    private void viewPosition(String json) {
        final GLViewEntity viewEntity = GsonUtils.getGson().fromJson(json, GLViewEntity.class);
        if (viewEntity == null || viewEntity.viewPosition == null || viewEntity.viewPosition.isEmpty()) {
            return;
        }
        if (mGLViewCons.isEmpty()) {
            createGLView(viewEntity);
        } else {
            for (int i = 0; i < mGLViewCons.size(); i++) {
                GLViewCon glViewCon = mGLViewCons.get(i);
                for (int j = 0; j < viewEntity.viewPosition.size(); j++) {
                    GLViewEntity.ViewPosition newPosition = viewEntity.viewPosition.get(j);
                    if (newPosition.uid.equals(glViewCon.mViewPosition.uid) && newPosition.streamId.equals(glViewCon.mViewPosition.streamId)) {
                        if (newPosition.isShow == 0) {
                            L.d("ray21", "删除视图 name : " + newPosition.uid + "_" + newPosition.streamId);
                            mGLViewCons.remove(glViewCon);
                            // Removing from mGLViewCons shifts later entries down by one, so i
                            // steps back to revisit the same slot. j steps back the same way after
                            // the matched entry is deleted.
                            --i;
                            glViewCon.mGlVideoView.offLine();
                            removeView(glViewCon.mGlVideoView);
                            // Deleting the consumed entry keeps createGLView from adding a second
                            // view for it.
                            viewEntity.viewPosition.remove(j);
                            --j;
                        } else {
                            L.d("ray21", "找到相同视图 name : " + newPosition.uid + "_" + newPosition.streamId);
                            GLSurfaceView videoView = glViewCon.mGlVideoView;
                            // If either side is zero, both become 1. For example, 0x240 turns into
                            // 1x1, so the view stays in the hierarchy at the smallest size.
                            if (newPosition.viewWidth == 0 || newPosition.viewHeight == 0) {
                                newPosition.viewWidth = 1;
                                newPosition.viewHeight = 1;
                            }
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newPosition.viewWidth, newPosition.viewHeight);
                            // An equal stacking index means only size and position change, and
                            // child order is left alone.
                            if (glViewCon.mViewPosition.index == newPosition.index) {
                                L.d("ray21", "视图不变 name : " + newPosition.uid + "_" + newPosition.streamId);
                                videoView.setLayoutParams(params);
                            } else {
                                int index = indexOfChild(videoView);
                                L.d("ray21", "name : " + newPosition.uid + "_" + newPosition.streamId + " 在视图的位置：" + index + " 一共：" + getChildCount());
                                // The view goes to the top, not to newPosition.index exactly. With
                                // 5 children, a view at 1 that targets 3 ends at 4. The
                                // INVISIBLE/VISIBLE toggle hides and reshows it so its surface is
                                // set up again with the new z-order flags.
                                if (index < newPosition.index) {
                                    L.d("ray21", "name : " + newPosition.uid + "_" + newPosition.streamId + "当前 位置小于改变的位置：bringChildToFront");
                                    videoView.setZOrderOnTop(true);
                                    videoView.setZOrderMediaOverlay(true);
                                    bringChildToFront(videoView);
                                    if (Build.VERSION.SDK_INT >= 0) {
                                        videoView.setVisibility(INVISIBLE);
                                        videoView.setVisibility(VISIBLE);
                                    }
                                    L.d("ray21", "name : " + newPosition.uid + "_" + newPosition.streamId + " 改变后视图的位置：" + indexOfChild(videoView) + " 一共：" + getChildCount());

                                } else if (index > newPosition.index) {
                                    L.d("ray21", "name : " + newPosition.uid + "_" + newPosition.streamId + "当前 位置大于改变的位置：bringChildToFront");
                                    ArrayList<GlVideoView> frontList = new ArrayList<>();
                                    for (int childIndex = 0; childIndex < index; childIndex++) {
                                        frontList.add((GlVideoView) getChildAt(childIndex));
                                    }
                                    for (GlVideoView glVideoView : frontList) {
                                        glVideoView.setZOrderOnTop(true);
                                        glVideoView.setZOrderMediaOverlay(true);
                                        bringChildToFront(glVideoView);
                                        if (Build.VERSION.SDK_INT >= 0) {
                                            glVideoView.setVisibility(INVISIBLE);
                                            glVideoView.setVisibility(VISIBLE);
                                        }
                                        L.d("ray21", "name : " + newPosition.uid + "_" + newPosition.streamId + " 前面的往后已动： 一共：" + getChildCount());
                                    }
                                    L.d("ray21", "name : " + newPosition.uid + "_" + newPosition.streamId + " 改变后视图的位置：" + indexOfChild(videoView) + " 一共：" + getChildCount());
                                }
                                // Size is applied after restacking, in both branches that move the
                                // view.
                                videoView.setLayoutParams(params);
                            }
                            // The stored position is replaced so the next diff compares against
                            // the new index. setX and setY place the view in absolute coordinates,
                            // independent of the layout params.
                            glViewCon.mViewPosition = newPosition;
                            videoView.setX(newPosition.originX);
                            videoView.setY(newPosition.originY);
                            viewEntity.viewPosition.remove(j);
                            --j;
                            L.d("ray6", "有设置 宽高" + glViewCon.mViewPosition.uid + "，" + glViewCon.mViewPosition.streamId + "xy;" + glViewCon.mViewPosition.originX + "," + glViewCon.mViewPosition.originY + "wh;" + glViewCon.mViewPosition.viewWidth + "," + glViewCon.mViewPosition.viewHeight);
                        }
                    }
                }
            }
            createGLView(viewEntity);
        }
    }

    /**
     * Adds a GlVideoView for every entry whose isShow is not 0, picks its insertion point from
     * pos.index and the current child count, then restacks the children above it. Sizes are used
     * as given: unlike the update path, zero is not raised to 1. Every child is cast to
     * GlVideoView, so this container must hold nothing else.
     */
    private void createGLView(GLViewEntity viewEntity) {
        if (viewEntity == null) {
            return;
        }
        for (GLViewEntity.ViewPosition pos : viewEntity.viewPosition) {
            if (pos.isShow == 0) {
                continue;
            }
            GlVideoView glVideoView = new GlVideoView(getContext());
            // Stream "2" views get setNeedGone(false), and MsgRunnable also drops stream "2"
            // entries without reporting a stop.
            if (pos.streamId.equals("2")) {
                glVideoView.setNeedGone(false);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pos.viewWidth, pos.viewHeight);
            if (getChildCount() <= 0) {
                L.d("ray21", "第一次添加视图 index :" + pos.index + "; name : " + pos.uid + "_" + pos.streamId);
                addView(glVideoView, params);
            } else if (pos.index == 0) {
                addView(glVideoView, params);
                L.d("ray21", "添加视图 index :" + pos.index + "; name : " + pos.uid + "_" + pos.streamId + "在视图中的位置：" + indexOfChild(glVideoView) + " 一共：" + getChildCount());
                ArrayList<GlVideoView> glVideoViews = new ArrayList<>();
                for (int childIndex = 0; childIndex < indexOfChild(glVideoView); childIndex++) {
                    glVideoViews.add((GlVideoView) getChildAt(childIndex));
                }
                for (GlVideoView view : glVideoViews) {
                    view.setZOrderOnTop(true);
                    view.setZOrderMediaOverlay(true);
                    bringChildToFront(view);
                    if (Build.VERSION.SDK_INT >= 0) {
                        view.setVisibility(INVISIBLE);
                        view.setVisibility(VISIBLE);
                    }
                }
            } else if (pos.index == getChildCount() - 1 || pos.index >= getChildCount()) {
                L.d("ray21", "视图在最后添加index >=childcound ; index :" + pos.index + "; name : " + pos.uid + "_" + pos.streamId);
                addView(glVideoView, params);
            } else {
                L.d("ray21", "视图在最后添加index <childcound ; index :" + pos.index + "; name : " + pos.uid + "_" + pos.streamId);
                addView(glVideoView, pos.index, params);
                ArrayList<GlVideoView> glVideoViews = new ArrayList<>();
                for (int childIndex = pos.index + 1; childIndex < getChildCount(); childIndex++) {
                    glVideoViews.add((GlVideoView) getChildAt(childIndex));
                }
                for (GlVideoView view : glVideoViews) {
                    view.setZOrderOnTop(true);
                    view.setZOrderMediaOverlay(true);
                    bringChildToFront(view);
                    if (Build.VERSION.SDK_INT >= 0) {
                        view.setVisibility(INVISIBLE);
                        view.setVisibility(VISIBLE);
                    }
                }
            }
            glVideoView.setX(pos.originX);
            glVideoView.setY(pos.originY);
            GLViewCon viewCon = new GLViewCon(pos, glVideoView);
            mGLViewCons.add(viewCon);
        }

    }

    /**
     * The guard makes this run once per instance. Both loops start before the callbacks are
     * attached, and remote and preview video frames share handleVideoFrame.
     */
    private void registerNativeVeidoCallBack() {
        IRaptor raptor = RaptorImpl.getInstance();
        if (mMsgRunnable != null) {
            return;
        } else {
            mMsgRunnable = new MsgRunnable();
            mAudioRunnable = new AudioRunnable();
            executorService.execute(mMsgRunnable);
            executorService.execute(mAudioRunnable);
        }
        L.d("ray", "registerNativeVeidoCallBack");
        raptor.registerVideoDataCallBack(new VideoDataCallBack() {
            @Override
            public void onRemoteVideoFrame(String uid, ISVideoFrame isVideoFrame) {
                handleVideoFrame(uid, isVideoFrame);
            }

            @Override
            public void onPriviewVideoFrame(String uid, ISVideoFrame isVideoFrame) {
                handleVideoFrame(uid, isVideoFrame);
            }
        });
        raptor.registerAudioDataCallBack(new com.cyvonex.raptor.interfaces.AudioDataCallBack() {
            @Override
            public void onRemoteAudioFrame(String uid, ISAudioFrame iSAudioFrame) {
                // The external listener gets every non-null frame, even when the uid is empty or
                // no views exist. PCM then goes to every view whose uid equals this uid exactly,
                // so a uid with two streams feeds both views.
                if (iSAudioFrame == null) {
                    return;
                }
                if (mAudioDataCallBack != null) {
                    mAudioDataCallBack.onRemoteAudioFrame(uid, iSAudioFrame);
                }
                if (TextUtils.isEmpty(uid) || mGLViewCons.isEmpty()) {
                    return;
                }
                for (GLViewCon glViewCon : mGLViewCons) {
                    if (glViewCon.mViewPosition.uid.equals(uid)) {
                        // The buffer is copied into a new byte array one element at a time before
                        // it is pushed.
                        byte[] bufs = new byte[iSAudioFrame.getBuffer().size()];
                        for (int i = 0; i < iSAudioFrame.getBuffer().size(); i++) {
                            bufs[i] = iSAudioFrame.getBuffer().get(i);
                        }
                        glViewCon.mGlVideoView.getIPlayT().pushPcmData(Integer.parseInt(mVendor), bufs);
                    }
                }
            }

            @Override
            public void onRemoteAudioVolume(String uid, int volume) {
                if (mAudioDataCallBack != null) {
                    mAudioDataCallBack.onRemoteAudioVolume(uid, volume);
                }
                // The volume is only stored here. AudioRunnable polls it and decides when to
                // report it.
                if (mAudioRunnable != null) {
                    mAudioRunnable.setVolume(uid, volume);
                }
            }
        });
    }

    /**
     * A missing uid falls back to the frame's own uid, and if that is empty too the frame is
     * dropped. A frame with a buffer registers a first-frame report when its key is new, then
     * refreshes its timestamp. A frame without a buffer skips the map but is still pushed.
     */
    private void handleVideoFrame(String uid, ISVideoFrame isVideoFrame) {
        if (isVideoFrame == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            if (!TextUtils.isEmpty(isVideoFrame.getMUid())) {
                uid = isVideoFrame.getMUid();
            } else {
                return;
            }
        }
        String key = uid + "&" + isVideoFrame.getMStreamid();
        if (isVideoFrame.getMBuffer() != null) {
            if (!mHashMap.containsKey(key)) {
                sendMsg(isVideoFrame, 1);
            }
            mHashMap.put(key, new FrameMsg(isVideoFrame, System.currentTimeMillis()));
        }
        // Preview frames are routed by the name "preview" alone. Other frames use uid and stream
        // id joined with no separator, so uid "12" and stream "1" become "121".
        if (uid.equals("preview")) {
            pushVideoData(uid, isVideoFrame.getMBuffer(), isVideoFrame.getMWidth(), isVideoFrame.getMHeight());
        } else {
            pushVideoData(uid + isVideoFrame.getMStreamid(), isVideoFrame.getMBuffer(), isVideoFrame.getMWidth(), isVideoFrame.getMHeight());
        }
    }

    /**
     * Every 500 ms, each entry older than 3000 ms is reported as stopped (status 0) and removed,
     * so the stream's next frame reports a start again. For example, a last frame at 10000 ms
     * checked at 13200 ms is 3200 ms old and counts as stopped. Detection therefore takes between
     * 3 and 3.5 s. ConcurrentHashMap lets entries be removed while iterating, and the catch keeps
     * the loop alive after any error.
     */
    public class MsgRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After destroy nulls the map, the loop ends on its next wake.
                if (mHashMap == null) {
                    L.d("ray", "退出循环");
                    break;
                }
                try {
                    for (Map.Entry<String, RoomContainerView.FrameMsg> entry : mHashMap.entrySet()) {
                        if ((System.currentTimeMillis() - entry.getValue().mTime) >= 3000) {
                            if (entry.getValue().mVideoFrame.getMStreamid().equals("2")) {
                                mHashMap.remove(entry.getKey());
                                continue;
                            }
                            sendMsg(entry.getValue().mVideoFrame, 0);
                            mHashMap.remove(entry.getKey());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * @param isVideoFrame the frame whose stream status is reported
     * @param status       1 on the first frame of a stream, 0 when its frames have stopped
     */
    private void sendMsg(final ISVideoFrame isVideoFrame, int status) {
        // Frames without their own uid are never reported, even when handleVideoFrame supplied
        // one.
        if (TextUtils.isEmpty(isVideoFrame.getMUid())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callbackId", Utils.generateCallBackId("streamStatus"));
            jsonObject.put("method", "streamStatus");
            JSONObject data = new JSONObject();
            data.put("uid", isVideoFrame.getMUid());
            data.put("streamId", isVideoFrame.getMStreamid());
            data.put("width", isVideoFrame.getMWidth());
            data.put("height", isVideoFrame.getMHeight());
            data.put("status", status);
            jsonObject.put("data", data);
            jsonObject.put("error", 0);
            jsonObject.put("msg", "");
            L.d("ray", "第一针" + jsonObject.toString());
            // The older-API branch strips a leading "javascript:", so the built string is expected
            // to start with that prefix.
            final String url = Utils.buildFullUrl(jsonObject);
            Handler handler = mHandler;
            if (handler == null) {
                return;
            }
            // WebView calls must run on the thread that owns the WebView, so the script is posted
            // through mHandler rather than run on the calling thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHyperWebView == null) {
                        return;
                    }
                    // Before KitKat the script goes through loadUrl as a URL, so it is
                    // percent-encoded. URLEncoder writes spaces as "+", which would stay "+" in a
                    // javascript: URL, so "+" is replaced with "%20". If encoding fails, the raw
                    // string is loaded instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mHyperWebView.evaluateJavascript(url, null);
                    } else {
                        try {
                            mHyperWebView.loadUrl("javascript:" + URLEncoder.encode(url.substring("javascript:".length()), "utf-8")
                                    .replace("+", "%20"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            mHyperWebView.loadUrl(url);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A name containing "preview" goes to the first view whose uid contains that name. Any other
     * name must equal the view's uid plus streamId exactly. In both cases only the first matching
     * view receives the frame.
     */
    private void pushVideoData(String name, byte[] buffer, int width, int height) {
        if (TextUtils.isEmpty(name) || mGLViewCons.isEmpty()) {
            return;
        }
        for (GLViewCon glViewCon : mGLViewCons) {
            if (name.contains("preview")) {
                if (!glViewCon.mViewPosition.uid.contains(name)) {
                    continue;
                }
                glViewCon.mGlVideoView.getIPlayT().pushVideoData(buffer, width, height);
                break;
            }
            if ((glViewCon.mViewPosition.uid + glViewCon.mViewPosition.streamId).equals(name)) {
                glViewCon.mGlVideoView.getIPlayT().pushVideoData(buffer, width, height);
                break;
            }
        }
    }


    /**
     * Polls every 300 ms and holds only the latest uid and volume, so values set between polls are
     * lost. A post happens only when the volume differs from the last one sent. -1 means nothing
     * has been set yet, and mPreVolume starts at 0, so a first volume of 0 is never sent. The same
     * volume from a different uid is not sent either. The posted runnable reads uid and mVolume
     * when it runs, not when it is posted.
     */
    public class AudioRunnable implements Runnable {
        String uid;
        int mVolume = -1;
        int mPreVolume;

        @Override
        public void run() {
            while (true) {
                Handler handler = mHandler;
                if (handler == null) {
                    break;
                }
                if (mVolume != -1 && mVolume != mPreVolume) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendVolume(uid, mVolume);
                        }
                    });
                    mPreVolume = mVolume;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            L.d("ray", "mHandler退出循环");
        }

        public void setVolume(String uid, int volume) {
            this.uid = uid;
            this.mVolume = volume;
        }

        /**
         * Runs on the handler thread. It uses the same envelope as sendMsg, but without the
         * "error" and "msg" fields.
         */
        private void sendVolume(String uid, int volume) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("callbackId", Utils.generateCallBackId("audioDataCallback"));
                jsonObject.put("method", "audioDataCallback");
                JSONObject data = new JSONObject();
                data.put("uid", uid);
                data.put("volume", volume);
                jsonObject.put("data", data);
                String url = Utils.buildFullUrl(jsonObject);
                if (mHyperWebView == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mHyperWebView.evaluateJavascript(url, null);
                } else {
                    try {
                        mHyperWebView.loadUrl("javascript:" + URLEncoder.encode(url.substring("javascript:".length()), "utf-8")
                                .replace("+", "%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        mHyperWebView.loadUrl(url);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds a single listener: a new call replaces the old one, and null stops forwarding.
     */
    public void registerAudioDataCallBack(AudioDataCallBack callBack) {
        mAudioDataCallBack = callBack;
    }

    public interface AudioDataCallBack {
        void onRemoteAudioFrame(String uid, ISAudioFrame iSAudioFrame);

        void onRemoteAudioVolume(String uid, int volume);
    }

    /**
     * One entry in mHashMap: the latest frame for a key and the arrival time used by the 3000 ms
     * check.
     */
    public class FrameMsg {
        public ISVideoFrame mVideoFrame;
        public Long mTime;

        public FrameMsg(ISVideoFrame videoFrame, Long time) {
            mVideoFrame = videoFrame;
            mTime = time;
        }
    }


    /**
     * The order matters. The engine's video and audio callbacks are detached first, so no frame
     * reaches this view once mHashMap is null (after destroyEngine the engine has already dropped
     * them). Nulling mHandler ends AudioRunnable, shutdownNow wakes both loops from their sleep,
     * and nulling mHashMap ends MsgRunnable.
     */
    public void destroy() {
        localBroadcastManager.unregisterReceiver(localReceiver);
        localReceiver = null;
        // Callbacks exist only if mMsgRunnable was set, hence the check. The cast requires
        // getInstance to return a RaptorImpl.
        if (mMsgRunnable != null && ((RaptorImpl) RaptorImpl.getInstance()).isRaptorInit()) {
            RaptorImpl.getInstance().registerVideoDataCallBack(null);
            RaptorImpl.getInstance().registerAudioDataCallBack(null);
        }
        mHandler.removeMessages(0);
        mHandler = null;
        executorService.shutdownNow();
        executorService = null;
        mHyperWebView = null;
        mHashMap = null;
    }
}
