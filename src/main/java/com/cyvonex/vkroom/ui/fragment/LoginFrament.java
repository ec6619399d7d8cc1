/*
 * Runs the phone-number login screen: a tap on the verification row sends the number to the
 * LoginPresenter, and a tap on the login button sends the number, code and device id to it. The
 * presenter receives this fragment and the public methods below answer back: verifySucc starts the
 * 60-second resend countdown, loginError resets the form, and loginSucc, changeToRegistered and
 * changeToLogin pass the outcome or mode to the hosting LoginActivity. The countdown Subscription
 * is shared by countDown, loginError and onDestroyView, which each cancel any running timer first.
 */
package com.cyvonex.vkroom.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.helper.RuleSpan;
import com.cyvonex.vkroom.helper.SystemUtils;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.PhoneloginReq;
import com.cyvonex.vkroom.presenter.LoginPresenter;
import com.cyvonex.vkroom.ui.LoginActivity;
import com.cyvonex.vkroom.ui.VKWebActivity;
import com.cyvonex.vkroom.ui.view.CompleteLoadButton;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

public class LoginFrament extends Fragment implements View.OnClickListener {
    private View view;
    private Context context;
    private TextView tv_rule;
    private LoginPresenter loginPresenter;
    private EditText edit_phone;
    private EditText edt_verifycode;
    private TextView tv_send;
    private LinearLayout ll_verify;
    private CompleteLoadButton btn_login;
    private TextView tv_error_tip;
    /**
     * Current resend countdown, or null before the first one; cancelled before a new one starts,
     * on login failure and when the view is destroyed.
     */
    private Subscription subscribe;
    private boolean isRegistered;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login_layout, container, false);
        context = getContext();
        // The presenter is built here, so onClick and the login listener only work after
        // onCreateView has run.
        loginPresenter = new LoginPresenter(this);
        initView();
        return view;
    }

    private void initView() {
        isRegistered = false;
        edit_phone =  view.findViewById(R.id.edit_phone);
        edt_verifycode = view.findViewById(R.id.edt_verifycode);
        tv_rule = view.findViewById(R.id.tv_rule);
        ll_verify= view.findViewById(R.id.ll_verify);
        ll_verify.setOnClickListener(this);
        btn_login =  view.findViewById(R.id.btn_login);
        btn_login.setText("登录/注册");
        // The login button gets its own listener field, while the verification row routes through
        // this fragment's onClick.
        btn_login.setOnClickListener(loginClickListener);
        tv_send =  view.findViewById(R.id.tv_send);

        tv_error_tip =  view.findViewById(R.id.tv_error_tip);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ll_verify){
            if(edit_phone==null){
                return;
            }
            // An empty or whitespace-only number gets a toast and no request; the number goes to
            // the presenter untrimmed.
            String phone =edit_phone.getText().toString();;
            if(phone.trim().isEmpty()){
                ToastUtils.showToastCustom(getContext(), "请输入手机号");
                return;
            }
            loginPresenter.phoneCheck(phone);
        }
    }

    /**
     * Created with the fragment, so it already exists when initView attaches it to the button.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone =edit_phone.getText().toString();;
            String verifyCode =edt_verifycode.getText().toString();
            // The phone number is checked before the code, so with both empty only the phone toast
            // appears.
            if(phone.trim().isEmpty()){
                ToastUtils.showToastCustom(getContext(), "请输入正确的手机号码");
                return;
            }
            if(verifyCode.trim().isEmpty()){
                ToastUtils.showToastCustom(getContext(), "请输入手机验证码");
                return;
            }
            String deviceId = SystemUtils.getDeviceId(getContext());

            PhoneloginReq phoneloginReq = new PhoneloginReq("",phone,verifyCode,deviceId);
            loginPresenter.login(phoneloginReq);
            // The spinner starts after the request is handed off; loginError is what dismisses it.
            btn_login.showLoading();
        }
    };

    private void countDown() {
        // interval(0, 1s).take(60) emits 0..59 one second apart, and map turns these into 60..1.
        // The label shows "(60s)" at once and "(1s)" last, then onCompleted restores it about a
        // minute later. doOnSubscribe runs on the subscribeOn scheduler, so the views change on the
        // main thread. A countdown still running is dropped first.
        if (subscribe != null && !subscribe.isUnsubscribed())
            subscribe.unsubscribe();
        subscribe = Observable.interval(0, 1, TimeUnit.SECONDS).take(60).map(new Func1<Long, Long>() {
            @Override
            public Long call(Long aLong) {
                return 60 - aLong;
            }
        }).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                ll_verify.setClickable(false);
                tv_send.setTextColor( context.getResources().getColor(R.color.colorTextNormal));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {
                sendRefresh();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                tv_send.setText("(" + aLong + "s)重新获取");
            }
        });
    }

    /**
     * Puts the resend label back in its idle text and colour and makes the row tappable again;
     * used when the countdown ends and after a failed login.
     */
    private void  sendRefresh(){
        tv_send.setText("重新获取");
        tv_send.setTextColor(context.getResources().getColor(R.color.colorTextSelecet));
        ll_verify.setClickable(true);
    }

    /**
     * sendRefresh runs before the unsubscribe because cancelling the countdown does not reach
     * onCompleted, so without it the label would stay on its last second and the row would stay
     * disabled.
     */
    public void loginError() {
        sendRefresh();
        edt_verifycode.setText("");
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        btn_login.dismissLoading();
    }

    /**
     * Needs the host to be a LoginActivity; any other host makes the cast throw. The presenter's
     * mIsFirstRegister flag is passed along.
     */
    public void loginSucc() {
        ((LoginActivity)getActivity()).loginSucc(loginPresenter.mIsFirstRegister);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so onNext and onCompleted do not write to views that no longer belong to
        // a live layout.
        if (subscribe!=null && !subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }

    }

    public void verifySucc() {
        countDown();

    }

    /**
     * isRegistered is set even when the views are not yet built, but the rule text and button
     * label are only changed once onCreateView has run.
     */
    public void changeToRegistered() {
        isRegistered = true;
        if(tv_rule==null||btn_login==null){
            return;
        }
        SpannableString agreementSpannable = new SpannableString("注册协议");

        SpannableString privacySpannable = new SpannableString("隐私条款");
        RuleSpan agreementSpan = new RuleSpan(
                "注册协议",
                context,
                new RuleSpan.TextCallback() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(context, VKWebActivity.class);
                        intent.putExtra("url", VKRoomReq.getH5Agreement());
                        startActivity(intent);
                    }
                }
        );
        RuleSpan privacySpan = new RuleSpan(
                "隐私条款",
                context,
                new RuleSpan.TextCallback() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(context, VKWebActivity.class);
                        intent.putExtra("url", VKRoomReq.getH5Privacy());
                        startActivity(intent);
                    }
                }
        );

        // Each span covers the whole four-character word, from 0 to its length, so the entire word
        // responds to taps.
        agreementSpannable.setSpan(agreementSpan, 0, "注册协议".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacySpannable.setSpan(privacySpan, 0, "隐私条款".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // setText replaces the old text before the appends, so calling this method again does not
        // duplicate the rule line.
        tv_rule.setText("点击注册即同意");

        tv_rule.append(agreementSpannable);
        tv_rule.append("和");
        tv_rule.append(privacySpannable);
        // Without LinkMovementMethod the TextView would not pass taps on to the spans, and the
        // agreement and privacy pages could not open.
        tv_rule.setMovementMethod(LinkMovementMethod.getInstance());
        tv_rule.setVisibility(View.VISIBLE);
        btn_login.setText(context.getResources().getString(R.string.registered));
        ((LoginActivity)getActivity()).changeToRegistered();
    }

    /**
     * Unlike changeToRegistered, this does not check for a built view and does not hide the rule
     * text.
     */
    public void changeToLogin() {
        btn_login.setText(context.getResources().getString(R.string.login));
        ((LoginActivity)getActivity()).changeToLogin();
    }
}
