/*
 * Drives phone-number sign-in for a LoginFrament by issuing requests through VKRoomReq and
 * reporting each outcome back to that fragment. phoneCheck comes first: on success it always
 * requests a verification code, then flips the fragment into login or registration mode and
 * records which one in mIsFirstRegister. login then submits the number and code, stores the
 * returned token, tells the fragment, and fetches the account. logout and getAccount are static
 * and use the application context, so other screens can call them without a presenter. Every
 * failure is logged and shown as a toast.
 */
package com.cyvonex.vkroom.presenter;

import android.content.Context;
import android.content.Intent;

import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.ToastUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.AccountResp;
import com.cyvonex.vkroom.net.bean.DefaultResp;
import com.cyvonex.vkroom.net.bean.LoginReq;
import com.cyvonex.vkroom.net.bean.LoginResp;
import com.cyvonex.vkroom.net.bean.PhoneVerifyReq;
import com.cyvonex.vkroom.net.bean.PhoneloginReq;
import com.cyvonex.vkroom.net.bean.VerityResp;
import com.cyvonex.vkroom.sensor.SensorUtils;
import com.cyvonex.vkroom.ui.LoginActivity;
import com.cyvonex.vkroom.ui.fragment.LoginFrament;

public class LoginPresenter {

    private LoginFrament frament;
    private Context context;
    private LoginReq loginReq;
    private String key;
    /**
     * Stays false (the Java default) until phoneCheck succeeds; afterwards it is true only when
     * the server did not report the number as registered.
     */
    public boolean mIsFirstRegister;

    public LoginPresenter(LoginFrament frament) {
        this.frament = frament;
        // Captured once at construction and reused by every instance callback for storing the
        // token and showing toasts.
        context = frament.getContext();
    }

    /**
     * 手机号登陆
     *
     * @param req
     */
    public void login(PhoneloginReq req) {
        VKRoomReq.phoneLogin(req, new IReqCallback<LoginResp>() {
            @Override
            public void onResponse(LoginResp loginResp) {
                LogHelper.d("login net succ", loginResp.toString());
                // The token is saved before getAccount runs below, since that call is handed no
                // token of its own.
                AccountManager.setToken(context, loginResp.getToken());
                frament.loginSucc();
                // Runs after the fragment is told of success, so a failed account fetch only
                // produces a toast and does not undo the login.
                getAccount();
            }


            @Override
            public void onError(String msg) {
                LogHelper.d("login net error", msg);
                ToastUtils.showToastCustom(context, msg);
                frament.loginError();
            }
        });
    }

    /**
     * 获取验证码
     */
    public void phoneVerify(String cellphone) {
        PhoneVerifyReq req = new PhoneVerifyReq();
        req.setCellphoneNumber(cellphone);
        VKRoomReq.getPhoneVerify(req, new IReqCallback<VerityResp>() {
            @Override
            public void onResponse(VerityResp resp) {
                LogHelper.d("verify net succ", resp.getMessage());
                frament.verifySucc();
            }


            @Override
            public void onError(String msg) {
                LogHelper.d("verify net error", msg);
                ToastUtils.showToastCustom(context, msg);
                // A failure to send the code reuses the fragment's login-error handler.
                frament.loginError();
            }
        });
    }

    /**
     * 检测手机号是否注册过
     *
     * @param cellphone
     */
    public void phoneCheck(final String cellphone) {
        VKRoomReq.phoneCheck(cellphone, new IReqCallback<VerityResp>() {
            @Override
            public void onResponse(VerityResp resp) {
                LogHelper.d("check net succ", resp.getMessage());
                // Requested before branching, so both registered and new numbers receive a code.
                phoneVerify(cellphone);
                // Only a Boolean true counts as registered; null, false, or a non-Boolean value
                // such as the string "true" all take the registration branch.
                if (resp.getData() instanceof Boolean && ((Boolean) resp.getData())) {
                    //已经注册过 走登陆流程就行
                    mIsFirstRegister = false;
                    frament.changeToLogin();

                } else {
                    //没注册过 提醒改账号没注册过 需要首先完成注册
                    mIsFirstRegister = true;
                    frament.changeToRegistered();

                }


            }


            @Override
            public void onError(String msg) {
                LogHelper.d("check net error", msg);
                ToastUtils.showToastCustom(context, msg);
                frament.loginError();
            }
        });
    }

    /**
     * 登出
     */
    public static void logout() {

        // On success the local account is cleared before LoginActivity starts; on failure nothing
        // local changes and the user stays signed in.
        VKRoomReq.logout(new IReqCallback<DefaultResp>() {
            @Override
            public void onResponse(DefaultResp resp) {
                LogHelper.d("logout net succ", resp.getMessage());
                AccountManager.clear(BaseApplication.getContext());
                // NEW_TASK is needed because the start comes from the application context rather
                // than an activity, and CLEAR_TASK empties the existing back stack so Back cannot
                // return to signed-in screens.
                Intent intent = new Intent(BaseApplication.getContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseApplication.getContext().startActivity(intent);
            }


            @Override
            public void onError(String msg) {
                LogHelper.d("logout net error", msg);
                ToastUtils.showToastCustom(BaseApplication.getContext(), msg);
            }
        });
    }

    /**
     * 获取用户信息
     */
    public static void getAccount() {
        VKRoomReq.getAccount(new IReqCallback<AccountResp>() {
            @Override
            public void onResponse(AccountResp resp) {
                LogHelper.d("me net succ", resp.toString());
                //成功后保存账户并注册 sensor 公共属性
                AccountManager.setAccount(resp);
                // Registered only after setAccount, so these properties are set up once the
                // account has been stored.
                SensorUtils.registerSuperProperties();
            }


            @Override
            public void onError(String msg) {
                LogHelper.d("me net error", msg);
                ToastUtils.showToastCustom(BaseApplication.getContext(), msg);
            }
        });
    }
}
