/*
 * Lets a user join a class by ID: the ID field is dashed as digits are typed and is filled from
 * the clipboard on each resume, and the join button starts a chain of network calls. A tap first
 * saves a changed display name through updateAccount. Then getDetialData fetches the room's status
 * and start time, and joinRoom registers the join. When the class starts within five minutes,
 * joinRoom also opens the room and closes this screen. classId is captured on the tap and reused
 * by every later step, and the button's loading state is dismissed wherever the chain ends.
 */
package com.cyvonex.vkroom.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.config.Status;
import com.cyvonex.vkroom.helper.ClipBoardUtils;
import com.cyvonex.vkroom.helper.JoinRoomHelper;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.NetworkInfoUtils;
import com.cyvonex.vkroom.helper.SystemUtils;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.helper.dialog.VKDialog;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.DefaultResp;
import com.cyvonex.vkroom.net.bean.DetialResp;
import com.cyvonex.vkroom.net.bean.JoinResp;
import com.cyvonex.vkroom.net.bean.UpdateUserReq;
import com.cyvonex.vkroom.presenter.LoginPresenter;
import com.cyvonex.vkroom.ui.view.CompleteLoadButton;
import com.cyvonex.vkroom.ui.view.CountDownView;

/**
 * join_class
 */
public class JoinClassActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private EditText edt_classId, edt_name;
    private CompleteLoadButton btn_join;
    /**
     * Set from the ID field when the join button is tapped; the detail, join and room-opening
     * calls that follow all read it.
     */
    private String classId;
    private String email;
    private CountDownView countDownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on first start, so an ID copied in another app is picked
        // up when the user returns.
        checkClipBoard();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_cancel);

        edt_classId = (EditText) findViewById(R.id.edt_classId);
        edt_classId.addTextChangedListener(watcher);
        edt_name = (EditText) findViewById(R.id.edt_name);

        btn_join = (CompleteLoadButton) findViewById(R.id.btn_join);
        btn_join.setText(getResources().getString(R.string.join_class));

        tv_back.setOnClickListener(this);
        btn_join.setOnClickListener(completeClickListener);

        countDownView = (CountDownView) findViewById(R.id.countDownView);

        setViewDefaultData();
    }


    private void setViewDefaultData() {
        edt_name.setText(AccountManager.getAccountName());
        // Caps the display name at 10 characters; updateAccount compares this field with the
        // stored name to decide whether to send an update.
        edt_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    // 输入文本格式话 xxx-xxx-xxxx
    TextWatcher watcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Only growth is reformatted; when characters are deleted, count is not above before,
            // so the dashes are left as they are and the user can delete them.
            if (count > before) {
                String text = s.toString();
                // Dashes are stripped and reinserted from scratch, so the result depends only on
                // the digits. For "1234567" (len 7) a dash goes in at index 6, giving "123456-7",
                // then at index 3, giving "123-456-7"; inserting the later dash first keeps index
                // 3 valid.
                text = text.replace("-", "");
                int len = text.length();
                StringBuffer buffer = new StringBuffer(text);
                if (len >= 6) {
                    buffer.insert(6, "-");
                    buffer.insert(3, "-");
                    text = buffer.toString();
                } else if (len >= 3) {
                    buffer.insert(3, "-");
                    text = buffer.toString();
                }
                // setText fires this watcher again. The nested call formats the same digits into
                // the same string, so its own replacement has equal before and count, and the
                // recursion stops there.
                edt_classId.setText(text);
            }

            // Puts the cursor at the end, so typing continues after the reformatted text rather
            // than wherever the replacement left it.
            edt_classId.setSelection(edt_classId.getText().length());

        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 点击加入课程按钮: 校验课程ID后开始加入
     */
    View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            classId = edt_classId.getText().toString();
            // A blank or whitespace-only ID stops here with a toast, and the button never enters
            // its loading state.
            if (classId.trim().isEmpty()) {
                ToastUtils.showToastCustom(BaseApplication.getContext(), "请输入课程ID");
                // Tracking is also called on this early-return path, so every tap is recorded.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // One of the callbacks further down the chain must dismiss the loading state set here.
            btn_join.showLoading();
            updateAccount();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 名称有变化时先更新账户名称,再获取课程详情
     */
    private void updateAccount() {
        String accountName = AccountManager.getAccountName();
        String onTextNmae = edt_name.getText().toString().trim();

        // When the trimmed name matches the stored one, the update request is skipped and the flow
        // goes straight to the class details.
        if (accountName.equals(onTextNmae)) {
            getDetialData();
        } else {
            VKRoomReq.updateAccount(new UpdateUserReq(onTextNmae), new IReqCallback<DefaultResp>() {
                @Override
                public void onResponse(DefaultResp resp) {
                    LogHelper.d("updateAccount net succ", resp.getMessage());
                    // Details are requested before the account is refreshed, so joining does not
                    // wait for the refreshed account data.
                    getDetialData();
                    LoginPresenter.getAccount();
                }

                @Override
                public void onError(String message) {
                    LogHelper.d("updateAccount net error", message);
                    // A failed name update ends the chain, and the class details are not fetched.
                    btn_join.dismissLoading();
                    ToastUtils.showToastCustom(BaseApplication.getContext(), message);
                }
            });
        }
    }

    /**
     * 获取虚拟教室的详情信息
     */
    private void getDetialData() {

        VKRoomReq.getVRoomDetial(classId, new IReqCallback<DetialResp>() {

            @Override
            public void onResponse(DetialResp resp) {
                LogHelper.d("getVRoomDetial net succ", resp.getSubject());
                // Cancelled and finished classes stop with a toast and never reach the join
                // request.
                if (resp.getStatus() == Status.CANCEL.getStatus()) {
                    ToastUtils.showToastCustom(BaseApplication.getContext(), "课程已取消");
                    btn_join.dismissLoading();
                } else if (resp.getStatus() == Status.FINISH.getStatus()) {
                    ToastUtils.showToastCustom(BaseApplication.getContext(), "课程已结束");
                    btn_join.dismissLoading();
                } else if (resp.getStatus() == Status.NORMAL.getStatus()
                        && resp.getStartTime() - System.currentTimeMillis() > 1000 * 60 * 5) {
                    // A normal class that starts more than 300,000 ms (five minutes) away shows
                    // the countdown and still registers the join, but does not open the room. For
                    // example, a start 10 minutes ahead gives 600,000 > 300,000. Any other status,
                    // or a start five minutes away or less, joins and opens the room.
                    showCountDown(resp.getStartTime(), resp.getCreatorName());
                    joinRoom(false);
                } else {
                    joinRoom(true);
                }
            }

            @Override
            public void onError(String message) {
                LogHelper.d("getVRoomDetial net error", message);
                ToastUtils.showToastCustom(BaseApplication.getContext(), message);
                btn_join.dismissLoading();
            }
        });

    }

    /**
     * 加入虚拟教室
     */

    private void joinRoom(boolean needJump) {

        VKRoomReq.join(classId, new IReqCallback<JoinResp>() {

            @Override
            public void onResponse(JoinResp resp) {
                // With needJump false the join is only registered: the loading state is cleared
                // and the countdown stays on screen.
                if (!needJump) {
                    btn_join.dismissLoading();
                    return;
                }
                final String mobileUrl = resp.getData().getMobileUrl();
                LogHelper.d("join net succ", mobileUrl);
                // On a mobile data connection the room opens only after the user confirms the
                // dialog; cancelling leaves this screen open and does nothing more.
                if (NetworkInfoUtils.isMobileConnected(BaseApplication.getContext())) {

                    //显示对话框提示
                    new VKDialog(JoinClassActivity.this)
                            .setMessage(getResources().getString(R.string.mobile_tip))
                            .setCancelButton(getResources().getString(R.string.cancel), null)
                            .setConfirmButton(getResources().getString(R.string.confirm), new VKDialog.OnConfirmClickListener() {
                                @Override
                                public void doConfirm() {

                                    JoinRoomHelper.joinRoom(BaseApplication.getContext(), mobileUrl, classId);
                                    // In both branches, finish is called only after the room has
                                    // been launched.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    JoinRoomHelper.joinRoom(BaseApplication.getContext(), mobileUrl, classId);
                    finish();
                }
                // Reached right after the dialog is shown and before the user answers, so the
                // button leaves its loading state while the dialog is still up.
                btn_join.dismissLoading();

            }

            @Override
            public void onError(String message) {
                LogHelper.d("join net error", message);
                // The error toast is shown in both cases, so the user learns why the room did not
                // open.
                ToastUtils.showToastCustom(BaseApplication.getContext(), message);
                btn_join.dismissLoading();
            }
        });
    }

    public void showCountDown(final long startTime, String teacherName) {
        countDownView.show(startTime, teacherName);
        // Hides the keyboard so it does not cover the countdown.
        SystemUtils.hideInput(this);
    }

    // 获取剪贴板内容
    private void checkClipBoard() {
        String clip = ClipBoardUtils.checkAndGetClassId(JoinClassActivity.this);
        // Only a non-empty result is used. Setting it goes through the formatting watcher, and the
        // clipboard is then cleared so the same ID is not applied again on the next resume.
        if (!clip.equals("")) {//不为空,直接获取classID
            edt_classId.setText(clip);
            ClipBoardUtils.clearClipboard(JoinClassActivity.this);
        }
    }

}
