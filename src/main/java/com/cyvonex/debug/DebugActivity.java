/*
 * Lets the user pick the server environment the app talks to. On creation it reads the stored
 * environment number through SPHelper, checks the matching radio button and shows a toast naming
 * the environment. After that, a change listener writes the new number back, clears the stored
 * account and reports the selection to the Sensors Data auto-track helper. The toasts ask the user
 * to restart the app after a switch.
 */
package com.cyvonex.debug;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.helper.SPHelper;
import com.cyvonex.vkroom.helper.ToastUtils;

public class DebugActivity extends AppCompatActivity {

    private RadioGroup rg;
    private RadioButton rb_stage;
    private RadioButton rb_pre;
    private RadioButton rb_online;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        initView();
    }

    private void initView() {
        rg = (RadioGroup) findViewById(R.id.rg);
        rb_stage = (RadioButton) findViewById(R.id.rb_stage);
        rb_pre = (RadioButton) findViewById(R.id.rb_pre);
        rb_online = (RadioButton) findViewById(R.id.rb_online);

        //1.初始化获取sp中存储环境，显示处理 (0: online, 1: pre, 其他: stage)
        int env = SPHelper.getEnv(this);
        // The buttons are checked here, before the listener is attached below, so this initial
        // selection does not write the value back or clear the account.
        if (env == 0) {
            rb_online.setChecked(true);
            ToastUtils.showToastCustom(this, "当前环境是online");
        } else if (env == 1) {
            rb_pre.setChecked(true);
            ToastUtils.showToastCustom(this, "当前环境是pre");
        } else {
            // The listener stores 2 for stage, but any value other than 0 or 1 also lands in this
            // branch.
            rb_stage.setChecked(true);
            ToastUtils.showToastCustom(this, "当前环境是stage");
        }

        //2. 监听显示，内存， sp 环境切换处理
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_stage:
                        SPHelper.setEnv(DebugActivity.this, 2);
                        ToastUtils.showToastCustom(DebugActivity.this, "已切到stage环境，请重启app");
                        break;
                    case R.id.rb_pre:
                        SPHelper.setEnv(DebugActivity.this, 1);
                        ToastUtils.showToastCustom(DebugActivity.this, "已切到pre环境，请重启app");
                        break;
                    case R.id.rb_online:
                        SPHelper.setEnv(DebugActivity.this, 0);
                        ToastUtils.showToastCustom(DebugActivity.this, "已切到online环境，请重启app");
                        break;
                }
                // This runs after the switch for every change, including an id that matches none
                // of the cases, so moving the selection always clears the signed-in account.
                AccountManager.clear(DebugActivity.this);
                // Hands the group and the new id to the analytics helper once the handler's own
                // work is done.
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
    }


}
