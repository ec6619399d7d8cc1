/*
 * Startup screen that records the first launch, posts a notification leading to DebugActivity, and
 * asks the server for the newest app version before moving on. If the server reports a newer
 * version, it shows an update dialog. Otherwise, or on a request error, or when the dialog is
 * cancelled, a 1200 ms timer opens HomePageActivity when a token is stored, or LoginActivity when
 * not. The next screen is started for a result, and its return finishes this activity. Two fields
 * carry state across callbacks: the pending timer, cancelled on destroy, and a flag that makes
 * onResume repeat the version check after the update link was opened.
 */
package com.cyvonex.vkroom;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyvonex.debug.DebugActivity;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.helper.CommonParamsUtils;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.SPHelper;
import com.cyvonex.vkroom.helper.dialog.VKDialog;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.NewVersionResp;
import com.cyvonex.vkroom.sensor.SensorUtils;
import com.cyvonex.vkroom.ui.HomePageActivity;
import com.cyvonex.vkroom.ui.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * Holds the timer for the one pending delayed jump; each startTimer replaces it and onDestroy
     * cancels it, and it stays null until the first startTimer.
     */
    private Timer scheduleTimer;
    /**
     * True only after the confirm button opened the update URL, so that the next onResume checks
     * the version again.
     */
    private boolean isUpdateBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkFirstLanuch();
        launchNotification(this);
        // Cleared before the first check, so the onResume that follows onCreate does not start a
        // second request.
        isUpdateBack = false;
        getNewVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before re-checking so that later resumes do not repeat it; if the app is still
        // older, the new response shows the dialog again.
        if (isUpdateBack) {
            isUpdateBack = false;
            getNewVersion();

        }


    }

    private void startTimer() {
        if (scheduleTimer == null) {
            scheduleTimer = new Timer();
        } else {
            // A cancelled Timer takes no new task, so a fresh one replaces it.
            scheduleTimer.cancel();
            scheduleTimer = new Timer();
        }
        scheduleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the activity switch is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jump();
                    }
                });
            }
        }, 1200);
    }

    /**
     * The request codes 1 and 2 are not told apart: onActivityResult finishes the splash for
     * either screen.
     */
    private void jump() {
        if (AccountManager.hasLogin(this)) {
            startActivityForResult(new Intent(this, HomePageActivity.class), 1);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 2);
        }
    }

    /**
     * Every branch except the update dialog ends in startTimer. With the dialog shown, only cancel
     * starts the timer, while confirm with a URL leaves for the browser.
     */
    private void getNewVersion() {
        VKRoomReq.getNewVersion(new IReqCallback<NewVersionResp>() {
            @Override
            public void onResponse(NewVersionResp data) {
                LogHelper.d("getNewVersion succ", data.toString());
                final NewVersionResp.VersionBean versionBean = data.getData();
                // A non-zero code or a missing data object is treated like "no update" and goes
                // straight to the timer.
                if (data.getCode() == 0 && versionBean != null) {
                    // Only a result of exactly 1 from compareVersion, with the server's name first
                    // and the installed version name second, opens the dialog; every other result
                    // starts the timer.
                    if (CommonParamsUtils.compareVersion(versionBean.getName(), CommonParamsUtils.getVersionName(BaseApplication
                                    .getContext())) ==
                            1) {
                        // The user has left the splash: no window is left to show the dialog on.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        String title = versionBean.getNotes();
                        String confirm = getResources().getString(R.string.version_update);
                        // Writing "force".equals(...) keeps a null strategy from throwing; any
                        // strategy other than "force" gets the normal cancel label, "force" gets
                        // an empty one.
                        String cancel = !"force".equals(versionBean.getStrategy()) ? getResources().getString(R.string.cancel) : "";
                        new VKDialog(SplashActivity.this)
                                .setTitle(getResources().getString(R.string.version_update_title))
                                .setMessage(title)
                                .setCancelButton(cancel, new VKDialog.OnCancelClickListener() {
                                    @Override
                                    public void doCancel() {
                                        startTimer();
                                    }
                                })
                                .setConfirmButton(confirm, new VKDialog.OnConfirmClickListener() {
                                    @Override
                                    public void doConfirm() {
                                        // An empty URL makes confirm do nothing here; otherwise
                                        // the link opens in whatever app handles ACTION_VIEW.
                                        if (!TextUtils.isEmpty(versionBean.getUrl())){
                                            Uri uri = Uri.parse(versionBean.getUrl());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                            isUpdateBack = true;
                                        }

                                    }
                                }).show();
                    } else {
                        startTimer();
                    }
                } else {
                    startTimer();
                }
            }

            @Override
            public void onError(String msg) {
                LogHelper.d("getNewVersion error", msg);
                // A failed request does not block startup; the splash moves on as if no update
                // existed.
                startTimer();
            }
        }, CommonParamsUtils.getCommonParamsMap(BaseApplication.getContext()));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The splash ends whenever the started screen returns, whatever the result, so it is not
        // shown again behind it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null if startTimer never ran, e.g. while the update dialog was open or the request
        // was pending.
        if (scheduleTimer == null) {
            return;
        }
        // Cancelling drops the scheduled jump, so no activity is started after this one is
        // destroyed.
        scheduleTimer.cancel();
    }

    /**
     * 通知调试入口配置
     */
    private void launchNotification(Context context) {
        // Request code 1 with FLAG_UPDATE_CURRENT makes each launch reuse the same PendingIntent,
        // updating its extras instead of adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                new Intent(context, DebugActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Without a NotificationManager nothing is posted; the PendingIntent built above is then
        // left unused.
        if (manager == null) {
            return;
        }
        // From Android O a notification needs a channel, so the same channel id string is used
        // both to create the channel and on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getResources().getString(R.string.debug_notification_channelid),
                    context.getResources().getString(R.string.debug_notification_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setChannelId(context.getResources().getString(R.string.debug_notification_channelid));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setContentTitle("威米课堂测试入口");
            builder.setContentText("QA请点击这里, 切换环境");
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(false);
            builder.setSound(soundUri);

            builder.setContentIntent(contentIntent);
            // The fixed id 1024 makes each launch replace the same notification rather than stack
            // a new one.
            manager.notify(1024, builder.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // Priority is set only from API 16 upward; below that the builder call is skipped.
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
            builder.setContentTitle("威米课堂测试入口");
            builder.setContentText("QA请点击这里, 切换环境");
            builder.setAutoCancel(false);
            builder.setSound(soundUri);
            builder.setContentIntent(contentIntent);
            manager.notify(1024, builder.build());
        }
    }

    /**
     * Tracks the first launch once, then clears the stored flag so that later launches skip it.
     */
    private void checkFirstLanuch() {
        if (SPHelper.getIsFirstLanuch(this)) {
            SensorUtils.trackFirstLanuch();
            SPHelper.setIsFirstLanuch(this, false);
        }
    }
}
