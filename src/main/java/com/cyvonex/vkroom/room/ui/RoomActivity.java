/*
 * Shows a classroom web page in a HyperWebView hosted by a RoomContainerView, with a loading
 * overlay on top until the load reports completion. onCreate keeps the screen on, sets up the
 * views and the web view, and asks for camera, audio, network and storage permissions. The
 * intent's "url" is loaded only if every permission is granted; otherwise the activity finishes.
 * CustomWebViewClient reports page events through the WebViewDisplay methods, and an error flag
 * set in onPageError is acted on in onPageFinished. onStop and onStart together tell the page
 * through an appStatus JS message when the whole app goes to the background and comes back.
 */
package com.cyvonex.vkroom.room.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.cyvonex.libs.hyper.FinishListener;
import com.cyvonex.libs.hyper.LoadingListener;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.libs.hyper.webview.Url;
import com.cyvonex.libs.hyper.webview.UrlInterceptor;
import com.cyvonex.libs.hyper.webview.Utils;
import com.cyvonex.raptor.utils.L;
import com.cyvonex.room.sdk.web.view.RoomContainerView;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.WebUtils;
import com.cyvonex.vkroom.helper.WebViewKeyBoardUtil;
import com.cyvonex.vkroom.room.web.CustomWebViewClient;
import com.cyvonex.vkroom.room.web.WebViewDisplay;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends BaseActivity implements WebViewDisplay {

    HyperWebView mHyperWebView;

    View mLoadingView;
    TextView mLoadingText;
    RoomContainerView mRoomContainerView;
    /**
     * Starts true so the first onStart sends no foreground message; only an onStop that found the
     * app in the background makes the next onStart send status 1.
     */
    private boolean isCurrentRunningForeground = true;
    /**
     * Set by onPageError and consumed in onPageFinished, which resets it before closing the room.
     */
    boolean mIsLoadUrlError ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this activity's window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_room_page);
        WebViewKeyBoardUtil.assistActivity(this);
        initView();
    }

    private void initView() {
        mHyperWebView = findViewById(R.id.hyperWebView);
        mRoomContainerView = findViewById(R.id.roomView);
        mRoomContainerView.setHybridgeWebView(mHyperWebView);
        mLoadingView = findViewById(R.id.room_loading);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingText = findViewById(R.id.room_loading_text);
        ImageView gifImageView = findViewById(R.id.room_loading_view_gif);
        // The custom target ignores null resources, so only a decoded GIF ever replaces the
        // ImageView's drawable.
        Glide.with(this)
                .asGif()
                .load(R.drawable.activity_room_loading)
                .into(new ImageViewTarget<GifDrawable>(gifImageView) {
                    @Override
                    protected void setResource(@Nullable GifDrawable gifDrawable) {
                        if (gifDrawable != null) {
                            setDrawable(gifDrawable);
                        }
                    }
                });
        // An empty message selects the default loading string, so this shows that string followed
        // by "0%".
        setLoadProgressBar("", "0");

        initWebView();
    }

    private void initWebView() {
        //初始化WebView
        mHyperWebView.setBackgroundColor(Color.TRANSPARENT);
        // Receives this activity, which implements WebViewDisplay, as the target for page start,
        // finish and error events.
        CustomWebViewClient client = new CustomWebViewClient(this);
        // 允许webview对文件的操作
        mHyperWebView.getSettings().setAllowFileAccess(true);
        // The two file-URL settings exist only from API 16 (JELLY_BEAN) onward, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mHyperWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            mHyperWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        mHyperWebView.setWebViewClient(client);
        mHyperWebView.setUrlInterceptor(new UrlInterceptor() {
            @Override
            public Url process(Url location) {
                // Returns each URL unchanged, so no navigation is rewritten or blocked.
                return location;
            }

        });
        mHyperWebView.setFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                // Lets the web side close the room, one of the few exits since the back key is
                // swallowed.
                RoomActivity.this.finish();
            }
        });

        mHyperWebView.setLoadingListener(new LoadingListener() {
                                             @Override
                                             public void onStart() {

                                             }

                                             @Override
                                             public void onStop() {

                                             }
                                         }
        );

        HyperWebView.setWebContentsDebuggingEnabled(true);
        // Ties the web view to this activity's lifecycle; onDestroy removes the observer again.
        getLifecycle().addObserver(mHyperWebView);
        // All five permissions must be granted; a single denial finishes the activity before any
        // URL is loaded.
        requestRunTimePermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                new PermissionCallback() {
                    @Override
                    public void isAllGranted(boolean isAllGranted, String[] permissions) {
                        if(isAllGranted){
                            String url = getIntent().getStringExtra("url");
                            mHyperWebView.load(url);
                        }else{
                            finish();

                        }
                    }
                });


    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished() {
        L.d("ray1","page finish111");
        // A page that reported an error still reaches onPageFinished, so the failure is handled
        // here: the flag is reset, a load-failure toast is shown, and the activity closes.
        if(mIsLoadUrlError){
            mIsLoadUrlError = false;
            Toast.makeText(this,"加载教室失败",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // Moves the overlay to 10%; it stays visible because only a progress of exactly "100"
            // hides it.
            setLoadProgressBar("", "10");
        }
    }

    @Override
    public void onPageError() {
     mIsLoadUrlError =true;
        L.d("ray1","page onPageError");
    }

    /**
     * Because super is not called, Back does nothing here; the room closes only through the web
     * finish listener, a denied permission or a failed load.
     */
    @Override
    public void onBackPressed() {
        // 教室页面屏蔽返回键
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRoomContainerView.onStart();
        if (!isCurrentRunningForeground) {
            L.d("ray", ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
            sendForegroundMsg(1);

        }
    }

    /**
     * Builds {"callbackId", "method":"appStatus", "data":{"status":status}, "error":0, "msg":""}
     * and passes it to WebUtils.loadJSUrl; callers use 1 for foreground and 0 for background.
     */
    private void sendForegroundMsg(int status) {
        try {
            JSONObject data = new JSONObject();
            JSONObject hData = new JSONObject();
            hData.put("callbackId", Utils.generateCallBackId("appStatus"));
            hData.put("method", "appStatus");
            data.put("status", status);
            hData.put("data", data);
            hData.put("error", 0);
            hData.put("msg", "");
            L.d("ray", "appStatus " + hData.toString());
            WebUtils.loadJSUrl(hData, mHyperWebView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Checked while stopping: if another activity of this app covers the room, the process is
        // still foreground and no message is sent; pressing Home makes it false and sends status
        // 0.
        isCurrentRunningForeground = isRunningForeground();
        if (!isCurrentRunningForeground) {
            L.d("ray", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
            sendForegroundMsg(0);


        }
        mRoomContainerView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        L.d("ray", "onDestroy ");
        // The observer is removed before the container is destroyed, undoing the addObserver done
        // in initWebView.
        getLifecycle().removeObserver(mHyperWebView);
        mRoomContainerView.destroy();
        super.onDestroy();
    }

    /**
     * Returns true only if a process with IMPORTANCE_FOREGROUND has this app's process name, and
     * false for a non-empty list with no such entry. A null or empty list is treated as
     * foreground.
     */
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
        if (appProcessInfoList != null && !appProcessInfoList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.processName.equals(getApplicationInfo().processName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }


    /**
     * A non-empty message replaces the default text, and the progress plus "%" is appended, so
     * ("", "10") shows the default text followed by "10%". The overlay hides only on the exact
     * string "100", so "100.0" would leave it visible.
     */
    public void setLoadProgressBar(String message, String progress) {
        String text = getString(R.string.activity_room_loading_text);
        if (!TextUtils.isEmpty(message)) {
            text = message;
        }
        mLoadingText.setText(text + progress + "%");
        if (progress.equals("100")) {
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
