/*
 * Lets the user enter a class by ID. A click trims the typed ID and asks the server for the class
 * detail. The answer then leads to one of four outcomes: a toast for a cancelled or finished
 * class, the host LoginActivity's countdown for a class more than five minutes away, or a join
 * request that opens the room URL it returns. The classId field carries the trimmed ID from the
 * click through both requests. The button's loading state starts on the click and is ended by each
 * final outcome of either request. On resume, an ID found on the clipboard is filled in.
 */
package com.cyvonex.vkroom.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.config.Status;
import com.cyvonex.vkroom.helper.ClipBoardUtils;
import com.cyvonex.vkroom.helper.JoinRoomHelper;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.NetworkInfoUtils;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.helper.dialog.VKDialog;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.DetialResp;
import com.cyvonex.vkroom.net.bean.JoinResp;
import com.cyvonex.vkroom.ui.LoginActivity;
import com.cyvonex.vkroom.ui.view.CompleteLoadButton;

/**
 * The login screen's "join class" tab: enter a class by its ID. More than five minutes before the
 * start, the host's countdown shows instead.
 */
public class JoinClassFragment extends Fragment {

    private EditText edt_classId;
    private CompleteLoadButton btn_join;
    /**
     * Set by each click and read later by getDetialData and joinRoom.
     */
    private String classId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.join_class_layout, container, false);
        edt_classId = view.findViewById(R.id.edt_classId);
        btn_join = view.findViewById(R.id.btn_join);
        btn_join.setText(getString(R.string.join_class));
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means an input of only spaces counts as empty, so no request is sent.
                classId = edt_classId.getText().toString().trim();
                if (classId.isEmpty()) {
                    ToastUtils.showToastCustom(getContext(), "请输入课程ID");
                    return;
                }
                // Every branch of both callbacks dismisses this, except the branch that goes on to
                // joinRoom, whose own response or error dismisses it.
                btn_join.showLoading();
                getDetialData();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty ID from the clipboard replaces the field. The clipboard is then cleared so
        // the same ID isn't filled in again on the next resume.
        String clip = ClipBoardUtils.checkAndGetClassId(getContext());
        if (!clip.equals("")) {
            edt_classId.setText(clip);
            ClipBoardUtils.clearClipboard(getContext());
        }
    }

    private void getDetialData() {
        VKRoomReq.getVRoomDetial(classId, new IReqCallback<DetialResp>() {
            @Override
            public void onResponse(DetialResp resp) {
                LogHelper.d("getVRoomDetial net succ", resp.getSubject());
                // Cancelled and finished classes stop here with a toast and no join.
                if (resp.getStatus() == Status.CANCEL.getStatus()) {
                    ToastUtils.showToastCustom(BaseApplication.getContext(), "课程已取消");
                    btn_join.dismissLoading();
                } else if (resp.getStatus() == Status.FINISH.getStatus()) {
                    ToastUtils.showToastCustom(BaseApplication.getContext(), "课程已结束");
                    btn_join.dismissLoading();
                } else if (resp.getStatus() == Status.NORMAL.getStatus()
                        && resp.getStartTime() - System.currentTimeMillis() > 1000 * 60 * 5) {
                    // Reached for a normal class that starts more than 1000 * 60 * 5 = 300000 ms
                    // from now. One starting in six minutes (360000 ms) shows the countdown; one
                    // starting in four minutes falls to joinRoom, as does any status besides the
                    // three checked. The cast requires the fragment to be hosted by LoginActivity.
                    btn_join.dismissLoading();
                    ((LoginActivity) getActivity()).showCountDown(resp.getStartTime(), resp.getCreatorName());
                } else {
                    joinRoom();
                }
            }

            @Override
            public void onError(String message) {
                LogHelper.d("getVRoomDetial net error", message);
                // Toasts use the application context, which doesn't depend on the fragment still
                // being attached.
                ToastUtils.showToastCustom(BaseApplication.getContext(), message);
                btn_join.dismissLoading();
            }
        });
    }

    private void joinRoom() {
        VKRoomReq.join(classId, new IReqCallback<JoinResp>() {
            @Override
            public void onResponse(JoinResp resp) {
                btn_join.dismissLoading();
                // The URL is final so the dialog's confirm listener can use it later.
                final String mobileUrl = resp.getData().getMobileUrl();
                LogHelper.d("join net succ", mobileUrl);
                // On a mobile connection the user must confirm before joining. The cancel button
                // has no listener, so only confirm joins.
                if (NetworkInfoUtils.isMobileConnected(BaseApplication.getContext())) {
                    new VKDialog(getActivity())
                            .setMessage(getString(R.string.mobile_tip))
                            .setCancelButton(getString(R.string.cancel), null)
                            .setConfirmButton(getString(R.string.confirm), new VKDialog.OnConfirmClickListener() {
                                @Override
                                public void doConfirm() {
                                    JoinRoomHelper.joinRoom(BaseApplication.getContext(), mobileUrl, classId);
                                }
                            })
                            .show();
                } else {
                    JoinRoomHelper.joinRoom(BaseApplication.getContext(), mobileUrl, classId);
                }
            }

            @Override
            public void onError(String message) {
                LogHelper.d("join net error", message);
                ToastUtils.showToastCustom(BaseApplication.getContext(), message);
                btn_join.dismissLoading();
            }
        });
    }
}
