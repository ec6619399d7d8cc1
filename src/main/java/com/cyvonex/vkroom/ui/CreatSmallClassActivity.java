/*
 * Collects a new class's title, phone, stand-up setting, start time and duration from
 * CreatClassView and books it with the server. Tapping create shows the loading state and calls
 * bookClass, which rejects a start earlier than now before sending anything. On success the
 * activity closes; on rejection or a server error the loading state is cleared so the user can try
 * again.
 */
package com.cyvonex.vkroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.BookReq;
import com.cyvonex.vkroom.net.bean.BookResp;
import com.cyvonex.vkroom.ui.view.CompleteLoadButton;
import com.cyvonex.vkroom.ui.view.CreatClassView;

public class CreatSmallClassActivity extends BaseActivity implements View.OnClickListener {

    private CompleteLoadButton btn_creat;
    private ImageView iv_cancel;
    private CreatClassView creatClassView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_small_class);
        initView();
    }

    private void initView() {
        btn_creat = findViewById(R.id.btn_creat);
        btn_creat.setText(getResources().getString(R.string.creat));
        btn_creat.setOnClickListener(completeClickListener);
        iv_cancel = findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(this);
        creatClassView = findViewById(R.id.creatClassView);
    }

    View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Loading starts before validation, so bookClass must clear it on every path that does
            // not finish the activity.
            btn_creat.showLoading();
            bookClass();
        }
    };

    @Override
    public void onClick(View view) {
        // Only the cancel icon is routed here; the create button has its own listener.
        switch (view.getId()){
            case R.id.iv_cancel:
                finish();
                break;
        }
    }

    private void bookClass() {
        // Taken once, before the form is read, for the past-start check.
        long currentTime = System.currentTimeMillis();
        String title = creatClassView.getTitle();
        String cellPhone = creatClassView.getCellPhone();
        int stand_up = creatClassView.getDefaultStandUp();
        long start = creatClassView.getSelectStartTime();
        // Both in milliseconds, since start is compared with System.currentTimeMillis and duration
        // is added to it.
        long duration = creatClassView.getSelectDuration();

        // A start equal to now passes; one a minute in the past is rejected and nothing is sent.
        if(start<currentTime){
            ToastUtils.showToastCustom(CreatSmallClassActivity.this,"请选择大于当前时间的开始时间!");
            btn_creat.dismissLoading();
            return;
        }
        // The end time is start plus duration: a 10:00 start with 45 minutes (2700000 ms) books
        // 10:00 to 10:45.
        VKRoomReq.book(new BookReq(cellPhone, title, start, start+duration, stand_up), new IReqCallback<BookResp>() {
            @Override
            public void onResponse(BookResp resp) {
                LogHelper.d("book net succ",resp.getVroomSid());
                ToastUtils.showToastCustom(CreatSmallClassActivity.this,"创建课程成功");
                // The loading state is left as it is, since the activity is closing.
                finish();
            }
            @Override
            public void onError(String msg) {
                LogHelper.d("book net error",msg);
                ToastUtils.showToastCustom(CreatSmallClassActivity.this,msg);
                btn_creat.dismissLoading();
            }
        });
    }
}
