/*
 * Collects a feedback message and a contact string, checks that neither is blank, and posts both
 * to the server through VKRoomReq.postFeedback. The submit click validates the input, starts the
 * request, then switches the button to its loading state. A successful response closes the screen.
 * A failed response shows the error and stops the loading state so the user can submit again. Each
 * click path, including the early returns, reports the click to the analytics helper before
 * leaving.
 */
package com.cyvonex.vkroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.DefaultResp;
import com.cyvonex.vkroom.net.bean.FeedbackReq;
import com.cyvonex.vkroom.ui.view.CompleteLoadButton;

public class FeedbackActivity extends BaseActivity {

    private ImageView iv_back;
    private EditText edt_feedback;
    private EditText edt_contact;
    private CompleteLoadButton btn_commit;
    /**
     * Holds the text read at the last submit click; comitFeedback builds its request from this
     * field and contact, so both must be set before it runs.
     */
    private String feedback;
    private String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        edt_feedback = findViewById(R.id.edt_feedback);
        edt_contact = findViewById(R.id.edt_contact);
        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setText(getResources().getString(R.string.commit));
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                feedback = edt_feedback.getText().toString();
                contact = edt_contact.getText().toString();
                // The check is made on the trimmed text, so input made only of spaces counts as
                // empty, and the request is never sent.
                if(feedback.trim().equals("")){
                    ToastUtils.showToastCustom(FeedbackActivity.this, "请输入反馈内容");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if(contact.trim().equals("")){
                    ToastUtils.showToastCustom(FeedbackActivity.this, "请输入联系方式");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The request is issued before showLoading; both callbacks rely on the button's
                // loading state to show progress.
                comitFeedback();
                btn_commit.showLoading();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    private void comitFeedback(){
        VKRoomReq.postFeedback(new FeedbackReq(feedback, contact), new IReqCallback<DefaultResp>() {
            @Override
            public void onResponse(DefaultResp response) {
                LogHelper.d("postFeedback net succ", response.getMessage());
                ToastUtils.showToastCustom(FeedbackActivity.this, "提交成功!");
                // The screen closes only on success; the error path keeps it open with the typed
                // text intact.
                finish();
            }

            @Override
            public void onError(String error) {
                LogHelper.d("postFeedback net error", error);
                ToastUtils.showToastCustom(FeedbackActivity.this, error);
                btn_commit.dismissLoading();
            }
        });
    }
}
