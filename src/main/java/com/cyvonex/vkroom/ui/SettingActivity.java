/*
 * Settings screen with back, feedback and logout actions, all handled by view ID in one click
 * handler. Logout asks the server first and clears local account data only after the server
 * confirms.
 */
package com.cyvonex.vkroom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.DefaultResp;

/**
 * desc: setting  login out
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RelativeLayout layout_feedback;
    private TextView tv_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        tv_logout = (TextView) findViewById(R.id.tv_logout);

        iv_back.setOnClickListener(this);
        layout_feedback.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
        // Tracking runs for every click, including IDs that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void logout() {

        VKRoomReq.logout(new IReqCallback<DefaultResp>() {
            @Override
            public void onResponse(DefaultResp resp) {
                LogHelper.d("logout net succ", resp.getMessage());
                // Local account data is cleared only after the server reports success; on error
                // the user stays signed in and sees the message.
                AccountManager.clear(SettingActivity.this);

                // NEW_TASK with CLEAR_TASK empties the current task before LoginActivity starts.
                // This removes this screen and the rest of the signed-in stack, so back cannot
                // return to them and no finish call is needed.
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(String message) {
                LogHelper.d("logout net error", message);
                ToastUtils.showToastCustom(SettingActivity.this, message);
            }
        });
    }
}
