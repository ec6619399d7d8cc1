/*
 * Hosts a two-page ViewPager (home and schedule) whose selected page is kept in sync both ways
 * with a RadioGroup. On creation it may first open an organization web page, then asks the server
 * whether a phone number still needs binding. If so, it reveals a bind panel where the user
 * requests an SMS code and submits phone plus code. A 60-second resend countdown is held in the
 * shared subscribe field, which countDown, verifyError and onDestroy each unsubscribe before
 * replacing it or tearing down, so at most one countdown drives the send label.
 */
package com.cyvonex.vkroom.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.adapter.HomePageAdapter;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.RuleSpan;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.BindCellphoneReq;
import com.cyvonex.vkroom.net.bean.PhoneVerifyReq;
import com.cyvonex.vkroom.net.bean.VerityResp;
import com.cyvonex.vkroom.ui.fragment.HomePageFragment;
import com.cyvonex.vkroom.ui.fragment.ScheduleFragment;
import com.cyvonex.vkroom.ui.view.CompleteLoadButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

public class HomePageActivity extends BaseActivity {

    private LinearLayout ll_bindPhone;
    private EditText edit_phone;
    private EditText edit_verifycode;
    private LinearLayout ll_verify;
    private TextView tv_send;
    private TextView tv_rule;
    private CompleteLoadButton btn_login;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private RadioButton rb_home, rb_schedule;
    private ImageView iv_logo;
    private RelativeLayout layout_mine;
    /**
     * Current resend countdown; null until the first code request succeeds.
     */
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        // Only a launch carrying is_first_register set to true opens the web page; a missing extra
        // defaults to false.
        if (getIntent().getBooleanExtra("is_first_register", false)) {
            Intent i = new Intent(HomePageActivity.this, VKWebActivity.class);
            i.putExtra("url", VKRoomReq.getH5Organ());
            i.putExtra("title", "机构信息");
            startActivity(i);
        }

        initView();
    }

    private void initView() {

        ll_bindPhone = findViewById(R.id.ll_bindPhone);
        edit_phone = findViewById(R.id.edit_phone);
        edit_verifycode = findViewById(R.id.edit_verifycode);
        ll_verify = findViewById(R.id.ll_verify);
        tv_send = findViewById(R.id.tv_send);
        tv_rule = findViewById(R.id.tv_rule);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setTextSize(17);
        viewPager = findViewById(R.id.vp);
        radioGroup = findViewById(R.id.rg);
        rb_home = findViewById(R.id.rb_home);
        // Checked before initRadioButton attaches the change listener, so this initial check does
        // not move the pager.
        rb_home.setChecked(true);
        rb_schedule = findViewById(R.id.rb_schedule);
        iv_logo = findViewById(R.id.iv_logo);

        initRadioButton();
        bindViewPager();

        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent i = new Intent(HomePageActivity.this, VKWebActivity.class);
                i.putExtra("url", VKRoomReq.getH5Index());
                startActivity(i);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        layout_mine = findViewById(R.id.layout_mine);
        layout_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                startActivity(new Intent(HomePageActivity.this, SettingActivity.class));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Runs last so every view the bind panel uses is already looked up.
        checkBindPhone();
    }

    private void checkBindPhone() {
        VKRoomReq.checkBindPhone(new IReqCallback<VerityResp>() {
            @Override
            public void onError(String error) {
                // On failure the bind panel stays hidden.
                ToastUtils.showToastCustom(HomePageActivity.this, error);
            }

            @Override
            public void onResponse(VerityResp response) {
                // The panel stays hidden only when data is present and false; null data or true
                // both fall through and show it.
                if (response.getData() != null && !(boolean) response.getData()) {
                    return;
                }
                showBindPhoneView();
            }
        });
    }

    /**
     * Restores the send control after a countdown or a failed request: resend label, selected
     * color, and clickable again.
     */
    private void sendRefresh() {
        tv_send.setText("重新获取");
        tv_send.setTextColor(getResources().getColor(R.color.colorTextSelecet));
        ll_verify.setClickable(true);
    }

    private void verifyError() {
        sendRefresh();
        edit_verifycode.setText("");
        // Cancels any running countdown so it cannot overwrite the refreshed label.
        if (subscribe != null && !subscribe.isUnsubscribed())
            subscribe.unsubscribe();
        btn_login.dismissLoading();
    }

    private void countDown() {
        if (subscribe != null && !subscribe.isUnsubscribed())
            subscribe.unsubscribe();
        // interval(0, 1s) emits 0, 1, 2 ... starting at once, take(60) stops after 60 ticks, and
        // the map turns tick n into 60 - n, so the label runs from (60s) down to (1s) before
        // onCompleted re-enables sending.
        subscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 60 - aLong;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Disables the send control before the first tick so a second code request
                        // cannot start during the countdown.
                        ll_verify.setClickable(false);
                        tv_send.setTextColor(getResources().getColor(R.color.colorTextNormal));
                    }
                })
                // doOnSubscribe runs on the subscribeOn scheduler: the main thread.
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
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

    private void phoneVerify(String phone) {
        PhoneVerifyReq phoneVerifyReq = new PhoneVerifyReq();
        phoneVerifyReq.setCellphoneNumber(phone);

        VKRoomReq.getPhoneVerify(phoneVerifyReq, new IReqCallback<VerityResp>() {
            @Override
            public void onError(String error) {
                LogHelper.d("verify net error", error);
                ToastUtils.showToastCustom(HomePageActivity.this, error);
                verifyError();
            }

            @Override
            public void onResponse(VerityResp response) {
                LogHelper.d("verify net succ", response.getMessage());
                // The countdown starts only after the server accepts the request; an error instead
                // resets the send control through verifyError.
                countDown();
            }
        });
    }

    private void showBindPhoneView() {
        ll_bindPhone.setVisibility(View.VISIBLE);
        // Giving the panel a click listener makes it clickable, so taps landing on it are consumed
        // by the panel itself.
        ll_bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ll_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (edit_phone == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                String phone = edit_phone.getText().toString();
                // Only blank input is rejected here; the number's format is not checked before the
                // request.
                if (phone.trim().isEmpty()) {
                    ToastUtils.showToastCustom(HomePageActivity.this, "请输入手机号");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                phoneVerify(phone);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        btn_login.setText(getResources().getString(R.string.bind));
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {

                String phone = edit_phone.getText().toString();
                String verifycode = edit_verifycode.getText().toString();

                if (phone.trim().isEmpty()) {
                    ToastUtils.showToastCustom(HomePageActivity.this, "请输入正确的手机号码");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (verifycode.trim().isEmpty()) {
                    ToastUtils.showToastCustom(HomePageActivity.this, "请输入手机验证码");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                BindCellphoneReq bindCellphoneReq = new BindCellphoneReq(phone, verifycode);
                VKRoomReq.bindPhone(bindCellphoneReq, new IReqCallback<VerityResp>() {
                    @Override
                    public void onError(String error) {
                        ToastUtils.showToastCustom(HomePageActivity.this, error);
                        btn_login.dismissLoading();
                    }

                    @Override
                    public void onResponse(VerityResp response) {
                        // Both outcomes of a response hide the panel; the message "bound" only
                        // selects which toast is shown.
                        btn_login.dismissLoading();
                        ll_bindPhone.setVisibility(View.GONE);
                        if ("bound".equals(response.getMessage())) {
                            ToastUtils.showToastCustom(HomePageActivity.this, "该账号已经绑定过手机");
                            return;
                        }
                        ToastUtils.showToastCustom(HomePageActivity.this, "认证成功");
                    }
                });
                // Loading starts after the request is issued; each callback above stops it.
                btn_login.showLoading();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Without the rule view the rest of the panel still works; only the agreement links are
        // skipped.
        if (tv_rule == null)
            return;

        SpannableString rule_regist = new SpannableString("注册协议");
        SpannableString rule_private = new SpannableString("隐私条款");
        RuleSpan rulegregistSpan = new RuleSpan("注册协议", this, new RuleSpan.TextCallback() {
            @Override
            public void onClick() {
                Intent i = new Intent(HomePageActivity.this, VKWebActivity.class);
                i.putExtra("url", VKRoomReq.getH5Agreement());
                startActivity(i);
            }
        });
        RuleSpan rulePrivateSpan = new RuleSpan("隐私条款", this, new RuleSpan.TextCallback() {
            @Override
            public void onClick() {
                Intent i = new Intent(HomePageActivity.this, VKWebActivity.class);
                i.putExtra("url", VKRoomReq.getH5Privacy());
                startActivity(i);
            }
        });

        // Each span covers its whole string, from 0 to the string's length, so any tap on that
        // text opens the matching web page.
        rule_regist.setSpan(rulegregistSpan, 0, "注册协议".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rule_private.setSpan(rulePrivateSpan, 0, "隐私条款".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_rule.setText("点击注册即同意");
        tv_rule.append(rule_regist);
        tv_rule.append("和");
        tv_rule.append(rule_private);
        // LinkMovementMethod is what routes taps inside the TextView to the clickable spans;
        // without it the links would not respond.
        tv_rule.setMovementMethod(LinkMovementMethod.getInstance());
        // Shown only after its text and spans are fully built.
        tv_rule.setVisibility(View.VISIBLE);
    }

    private void initRadioButton() {
        RadioButton[] rbs = new RadioButton[]{rb_home, rb_schedule};
        //调整图标的大小
        Drawable drawable;
        Rect rect;
        for (RadioButton rb : rbs) {
            // Index 1 of getCompoundDrawables is the top drawable, the icon above the label.
            drawable = rb.getCompoundDrawables()[1];//获取图标
            // Scales the icon to two thirds of its minimum size; for example, 60 by 60 becomes 40
            // by 40 through integer division.
            rect = new Rect(0, 0, drawable.getMinimumWidth() * 2 / 3, drawable.getMinimumHeight() * 2 / 3);//指定图标大小
            drawable.setBounds(rect);
            // setCompoundDrawables keeps the bounds just set, whereas the intrinsic-bounds variant
            // would reset them.
            rb.setCompoundDrawables(null, drawable, null, null);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup radioGroup, int currentId) {
                // Radio ids map to page indices 0 and 1, matching the fragment order built in
                // bindViewPager.
                switch (currentId) {
                    case R.id.rb_home:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_schedule:
                        viewPager.setCurrentItem(1);
                        break;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, currentId);
            }
        });
    }

    private void bindViewPager() {
        HomePageFragment homePageFragment = new HomePageFragment();
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        // List order fixes the page indices: home is 0 and schedule is 1, which the radio switch,
        // onPageSelected and jumpScheduleFragment all assume.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homePageFragment);
        fragments.add(scheduleFragment);
        FragmentManager fm = this.getSupportFragmentManager();
        HomePageAdapter adapter = new HomePageAdapter(fm, fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the radio listener so swiping between pages also updates the checked
                // tab.
                switch (position) {
                    case 0:
                        rb_home.setChecked(true);
                        break;
                    case 1:
                        rb_schedule.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not update views of a destroyed activity.
        if (subscribe != null && !subscribe.isUnsubscribed())
            subscribe.unsubscribe();
    }

    public void jumpScheduleFragment() {
        // Moving to page 1 also checks the schedule tab through the page change listener.
        viewPager.setCurrentItem(1);
    }
}
