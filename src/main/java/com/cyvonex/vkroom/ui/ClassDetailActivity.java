/*
 * Shows one class's details, found by the vroomSid passed in the intent, and lets the user join
 * it, copy an invitation, modify it or cancel it. The detail is fetched again in every onResume,
 * so returning from the modify screen shows fresh data. Until the first load succeeds, detial is
 * null and the join, modify and copy actions return early. Joining first asks the server for the
 * room's mobile URL and then hands it to JoinRoomHelper, after a confirmation dialog when the
 * device is on mobile data.
 */
package com.cyvonex.vkroom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.config.Status;
import com.cyvonex.vkroom.helper.ClipBoardUtils;
import com.cyvonex.vkroom.helper.DateFormatUtils;
import com.cyvonex.vkroom.helper.JoinRoomHelper;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.NetworkInfoUtils;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.helper.dialog.VKDialog;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.DefaultResp;
import com.cyvonex.vkroom.net.bean.DetialResp;
import com.cyvonex.vkroom.net.bean.JoinResp;
import com.cyvonex.vkroom.ui.view.ClassSettingView;
import com.cyvonex.vkroom.ui.view.CompleteLoadButton;
import com.cyvonex.vkroom.ui.view.CountDownView;

public class ClassDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back,iv_set;
    private CompleteLoadButton btn_go;
    private ClassSettingView mClassSetView;
    private TextView tv_title,tv_class_start,tv_class_date,tv_class_duration,tv_status,tv_class_end,tv_class_date_end,tv_classId,tv_teacher;
    private TextView tv_copy;
    private CountDownView countDownView;

    /**
     * Null until the first successful load; every action handler checks it before use.
     */
    private DetialResp detial;
    private String vroomSid;
    /**
     * Mobile URL from the last successful join, read when the confirmation dialog's confirm button
     * is tapped.
     */
    private String mobileUrl;

    /**
     * Intent extra keys, read here and also used when opening ModifyClassActivity.
     */
    public static final String VROOMSID = "vroomSid";
    public static final String DETIAL = "detial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        initView();
        // Read before onResume, where getData first sends it.
        vroomSid = getIntent().getStringExtra(VROOMSID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the detail each time the screen comes
        // back, such as after ModifyClassActivity closes.
        getData();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_set = findViewById(R.id.iv_set);
        iv_set.setOnClickListener(this);
        btn_go = findViewById(R.id.btn_go);
        btn_go.setOnClickListener(completeClickListener);
        btn_go.setText(getResources().getString(R.string.join));
        mClassSetView = findViewById(R.id.mClassSetView);
        mClassSetView.setOnSetClickListener(onSetClickListener);
        tv_title = findViewById(R.id.tv_title);
        tv_class_start = findViewById(R.id.tv_class_start);
        tv_class_date = findViewById(R.id.tv_class_date);
        tv_class_duration = findViewById(R.id.tv_class_duration);
        tv_status = findViewById(R.id.tv_status);
        tv_class_end = findViewById(R.id.tv_class_end);
        tv_class_date_end = findViewById(R.id.tv_class_date_end);
        tv_classId = findViewById(R.id.tv_class_id);
        tv_teacher = findViewById(R.id.tv_teacher);
        tv_copy = findViewById(R.id.tv_copy);
        tv_copy.setOnClickListener(this);
        countDownView = findViewById(R.id.countDownView);
    }

    ClassSettingView.OnSetClickListener onSetClickListener = new ClassSettingView.OnSetClickListener() {
        @Override
        public void onModifyClass() {
            // Taps do nothing until the detail has loaded: the modify screen needs it.
            if(detial==null){
                return;
            }
            Intent intent = new Intent(ClassDetailActivity.this,ModifyClassActivity.class);
            intent.putExtra(VROOMSID,vroomSid);
            // DetialResp goes in as an intent extra, so it has to be Serializable or Parcelable.
            intent.putExtra(DETIAL,detial);
            startActivity(intent);
            mClassSetView.dismiss();
        }
        @Override
        public void onCancelClass() {
            // On success the activity closes; on failure it stays open and shows the server's
            // message, with the settings view left as it was.
            VKRoomReq.cancelRoom(vroomSid, new IReqCallback<DefaultResp>() {
                @Override
                public void onResponse(DefaultResp resp) {
                    LogHelper.d("cancelRoom net succ",resp.getMessage());
                    finish();
                }
                @Override
                public void onError(String msg) {
                    LogHelper.d("cancelRoom net error",msg);
                    ToastUtils.showToastCustom(ClassDetailActivity.this,msg);
                }
            });
        }
        @Override
        public void onCancel() {
        }
    };

    View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(detial==null){
                return;
            }
            // Cancelled and finished classes cannot be joined. A normal class more than five
            // minutes (300000 ms) away shows a countdown instead: starting 10 minutes from now
            // gives 600000 > 300000, while 4 minutes gives 240000 and goes on to join. Any other
            // status, or a normal class already started, also joins.
            if(detial.getStatus() == Status.CANCEL.getStatus()){
                ToastUtils.showToastCustom(ClassDetailActivity.this,"课程已取消");
                return;
            } else if (detial.getStatus() == Status.FINISH.getStatus()){
                ToastUtils.showToastCustom(ClassDetailActivity.this,"课程已结束");
                return;
            } else if(detial.getStatus() == Status.NORMAL.getStatus()
                    && detial.getStartTime() - System.currentTimeMillis() > 5*60*1000){
                countDownView.show(detial.getStartTime(),detial.getCreatorName());
                return;
            }
            joinRoom();
        }
    };

    private void joinRoom() {
        // The loading state is cleared in both callbacks.
        btn_go.showLoading();
        VKRoomReq.join(vroomSid, new IReqCallback<JoinResp>() {
            @Override
            public void onResponse(JoinResp resp) {
                mobileUrl = resp.getData().getMobileUrl();
                LogHelper.d("join net succ",mobileUrl);
                // On mobile data the user confirms first; cancelling the dialog leaves the room
                // unjoined.
                if(NetworkInfoUtils.isMobileConnected(BaseApplication.getContext())){
                    new VKDialog(ClassDetailActivity.this)
                            .setMessage(getResources().getString(R.string.mobile_tip))
                            .setCancelButton(getResources().getString(R.string.cancel),null)
                            .setConfirmButton(getResources().getString(R.string.confirm),new VKDialog.OnConfirmClickListener(){
                                @Override
                                public void doConfirm() {
                                    JoinRoomHelper.joinRoom(BaseApplication.getContext(),mobileUrl,vroomSid);
                                }
                            }).show();
                }else {
                    JoinRoomHelper.joinRoom(BaseApplication.getContext(),mobileUrl,vroomSid);
                }
                // Cleared as soon as the dialog is shown, not after the user answers it.
                btn_go.dismissLoading();
            }
            @Override
            public void onError(String msg) {
                LogHelper.d("join net error",msg);
                ToastUtils.showToastCustom(BaseApplication.getContext(),msg);
                btn_go.dismissLoading();
            }
        });
    }

    /**
     * The detail stays unchanged on error, and the join and copy buttons are hidden until a later
     * load succeeds.
     */
    private void getData() {
        VKRoomReq.getVRoomDetial(vroomSid, new IReqCallback<DetialResp>() {
            @Override
            public void onResponse(DetialResp resp) {
                detial = resp;
                LogHelper.d("getVRoomDetial net succ",resp.getSubject());
                setViewDetail(resp);
                // An earlier failed load hid them.
                btn_go.setVisibility(View.VISIBLE);
                tv_copy.setVisibility(View.VISIBLE);
            }
            @Override
            public void onError(String msg) {
                LogHelper.d("getVRoomDetial net error",msg);
                ToastUtils.showToastCustom(ClassDetailActivity.this,msg);
                btn_go.setVisibility(View.GONE);
                tv_copy.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the views from a freshly loaded detail; times are in milliseconds.
     */
    private void setViewDetail(DetialResp resp) {
        long startTime = resp.getStartTime();
        long endTime = resp.getEndTime();
        tv_title.setText(resp.getSubject());
        tv_class_start.setText(DateFormatUtils.getTime(startTime));
        tv_class_end.setText(DateFormatUtils.getTime(endTime));
        tv_class_date.setText(DateFormatUtils.getDateY(startTime));
        tv_class_date_end.setText(DateFormatUtils.getDateY(endTime));
        // Whole minutes, truncated: a 10:00 start and 11:30 end give 5400000 ms / 1000 / 60 = 90,
        // and any leftover seconds are dropped.
        int duration = (int)((endTime-startTime)/1000/60);
        tv_class_duration.setText(String.valueOf(duration)+"分钟");
        tv_status.setText(Status.getStatus(resp.getStatus()));
        tv_classId.setText(resp.getVroomSid());
        // The teacher field shows the host's cellphone.
        tv_teacher.setText(resp.getHostCellphone());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_set:
                mClassSetView.show();
                break;
            case R.id.tv_copy:
                // Copying works only once a detail has loaded.
                if(detial==null){
                    break;
                }
                StringBuffer copyBuffer = new StringBuffer();
                // The invitation holds the subject, the class ID and a web link ending in the same
                // class ID, one item per line.
                ClipBoardUtils.copy(this,
                        copyBuffer.append("欢迎加入课程: ").append(detial.getSubject()).append("\n")
                                .append("课程ID: ").append(detial.getVroomSid()).append("\n")
                                .append("未下载“威米课堂”用户可以点击下方链接完成下载").append("\n")
                                .append("【手机用户】复制或直接输入课程ID参与课程\n")
                                .append("【电脑用户】点击下方链接即可自动参与课程\n")
                                .append("http://classroom.example/#/webPage?roomId="+detial.getVroomSid()).toString());
                ToastUtils.showToastCustom(this,"复制成功");
                // The clipboard is read back only to log what was copied.
                LogHelper.d("剪切板内容",ClipBoardUtils.paste(this));
                break;
        }
    }
}
