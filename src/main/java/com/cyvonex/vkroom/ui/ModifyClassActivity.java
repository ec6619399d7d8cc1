/*
 * Edits an existing booked class. onCreate reads the room ID and its current details from the
 * launching Intent and fills the shared form view from the details. When complete is tapped,
 * modifyClass checks the form and sends the update, and the screen closes only on success.
 */
package com.cyvonex.vkroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.BookReq;
import com.cyvonex.vkroom.net.bean.DefaultResp;
import com.cyvonex.vkroom.net.bean.DetialResp;
import com.cyvonex.vkroom.ui.view.CreatClassView;

/**
 * desc: modifyClass
 */
public class ModifyClassActivity extends BaseActivity implements View.OnClickListener {


    private CreatClassView creatClassView;
    private DetialResp detialResp;
    private TextView tv_cancel, tv_complete;

    private String vroomSid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyclass);
        // onCreate expects both extras: setCreatViewDetial reads detialResp at once, and vroomSid
        // addresses the update request.
        vroomSid = getIntent().getStringExtra("vroomSid");
        detialResp = (DetialResp) getIntent().getSerializableExtra("detial");
        initView();
    }

    private void initView() {
        creatClassView = (CreatClassView) findViewById(R.id.creatClassView);
        setCreatViewDetial();

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        tv_cancel.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
    }

    private void setCreatViewDetial() {
        creatClassView.setTitle(detialResp.getSubject());
        creatClassView.setHostCellphone(detialResp.getHostCellphone());
        // The form holds a start plus a duration. For example, start 36,000,000 and end 41,400,000
        // give 5,400,000 ms (90 minutes), and modifyClass adds the duration back to the chosen
        // start to get the new end.
        creatClassView.setSelectTime(detialResp.getStartTime(),detialResp.getEndTime() - detialResp.getStartTime());
        creatClassView.setDefaultStandUp(detialResp.getDefaultStandUp());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_complete:

                modifyClass();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void modifyClass() {

        // Taken once, before the checks, so the start-time check compares against one fixed
        // moment.
        long currentTimeMillis = System.currentTimeMillis();

        String title = creatClassView.getTitle();
        String cellPhone = creatClassView.getCellPhone();
        int defaultStandUp = creatClassView.getDefaultStandUp();

        long selectStartTime = creatClassView.getSelectStartTime();
        long duration = creatClassView.getSelectDuration();

        // Only the phone number and the start time are checked here; the title is sent as read.
        if (cellPhone.trim().equals("")) {
            ToastUtils.showToastCustom(this, "请填写手机号码!");
            return;
        }
        // A start earlier than now is rejected, so an edited class cannot be moved into the past;
        // a start equal to now passes.
        if (selectStartTime < currentTimeMillis) {
            ToastUtils.showToastCustom(this, "请选择大于当前时间的开始时间!");
            return;
        }
        BookReq bookReq = new BookReq(cellPhone, title, selectStartTime, selectStartTime + duration, defaultStandUp);
        VKRoomReq.modify(vroomSid, bookReq, new IReqCallback<DefaultResp>() {
            @Override
            public void onResponse(DefaultResp resp) {
                LogHelper.d("modify net succ", resp.getMessage());
                ToastUtils.showToastCustom(ModifyClassActivity.this, "编辑课程成功");
                // The screen closes only on success; on error it stays open with the form intact
                // so the user can try again.
                finish();
            }

            @Override
            public void onError(String message) {
                LogHelper.d("modify net error", message);
                ToastUtils.showToastCustom(ModifyClassActivity.this, message);
            }
        });

    }
}
