/*
 * Static gateway to the app's HTTP API. Each public request method builds a fresh Retrofit service
 * against the host picked by the stored environment, runs the call on the io scheduler and passes
 * the parsed body or an error string to an IReqCallback on the Android main thread. Many calls add
 * the session cookie from AccountManager, and several also send AccountManager.getType(). Failures
 * go through getErrorMsg, which takes the server's message from the JSON error body and calls
 * LoginPresenter.logout() when the body's code is "3004". The H5 helpers build page links from the
 * same environment setting.
 */
package com.cyvonex.vkroom.net;

import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.helper.LogHelper;
import com.cyvonex.vkroom.helper.SPHelper;
import com.cyvonex.vkroom.net.bean.AccountResp;
import com.cyvonex.vkroom.net.bean.AdZoneReq;
import com.cyvonex.vkroom.net.bean.AdZoneResp;
import com.cyvonex.vkroom.net.bean.BindCellphoneReq;
import com.cyvonex.vkroom.net.bean.BookReq;
import com.cyvonex.vkroom.net.bean.BookResp;
import com.cyvonex.vkroom.net.bean.CaptchaReq;
import com.cyvonex.vkroom.net.bean.CaptchaResp;
import com.cyvonex.vkroom.net.bean.ClassData;
import com.cyvonex.vkroom.net.bean.DefaultResp;
import com.cyvonex.vkroom.net.bean.DetialResp;
import com.cyvonex.vkroom.net.bean.FeedbackReq;
import com.cyvonex.vkroom.net.bean.JoinResp;
import com.cyvonex.vkroom.net.bean.LoginResp;
import com.cyvonex.vkroom.net.bean.NewVersionResp;
import com.cyvonex.vkroom.net.bean.PhoneVerifyReq;
import com.cyvonex.vkroom.net.bean.PhoneloginReq;
import com.cyvonex.vkroom.net.bean.UpdateUserReq;
import com.cyvonex.vkroom.net.bean.VRoomDetial;
import com.cyvonex.vkroom.net.bean.VerityResp;
import com.cyvonex.vkroom.presenter.LoginPresenter;
import com.cyvonex.vkroom.sensor.SensorUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VKRoomReq {
    /**
     * Connect and read timeouts in seconds, applied to every client that getRetrofitService
     * builds.
     */
    private final static int CONN_TIMEOUT = 5;
    private final static int READ_TIMEOUT = 5;

    /**
     * API base URLs, one per environment. Each ends with a slash, which Retrofit requires of a
     * baseUrl.
     */
    public static final String HOST_ONLIE = "https://api.example/";
    public static final String HOST_PRE = "https://pre-api.example/";
    public static final String HOST_STAGE = "https://stage-api.example/";

    /**
     * Rewritten by every getHostEnv call, so it holds the environment read most recently.
     */
    public static String HOST = HOST_ONLIE;
    /**
     * H5 page hosts have no trailing slash, because the getH5 helpers append paths that begin with
     * one.
     */
    public static final String H5_HOST_ONLIE = "https://h5.example";
    public static final String H5_HOST_PRE = "https://pre-h5.example";
    public static final String H5_HOST_STAGE = "https://stage-h5.example";

    /**
     * Rewritten by every getH5HostEnv call.
     */
    public static String H5_HOST = " https://h5.example";

    /**
     * 获取Service接口
     *
     * @return
     */
    private static VKRoomService getRetrofitService() {
        // A new OkHttpClient and Retrofit are built for each request and nothing is cached, so an
        // environment saved through SPHelper applies to the very next call.
        VKNetworkInterceptor vkNetworkInterceptor = new VKNetworkInterceptor();
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONN_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(vkNetworkInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getHostEnv())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit.create(VKRoomService.class);
    }

    /**
     * Environment 0 maps to online and 1 to pre. Any other value, including an unexpected one,
     * maps to stage. This also updates the static HOST. The system property vkroom.stage.host
     * (e.g. http://127.0.0.1:8080) points stage's API and H5 hosts at another server; it is read
     * on every call.
     */
    public static String getHostEnv() {
        int env = SPHelper.getEnv(BaseApplication.getContext());

        if (env == 0) {
            HOST = HOST_ONLIE;
        } else if (env == 1) {
            HOST = HOST_PRE;
        } else {
            HOST = System.getProperty("vkroom.stage.host", HOST_STAGE);
        }
        return HOST;
    }

    /**
     * Uses the same environment mapping as getHostEnv, but for the H5 hosts, and stores the result
     * in H5_HOST. The environment is re-read on each call, so the links below follow a changed
     * setting.
     */
    public static String getH5HostEnv() {
        int env = SPHelper.getEnv(BaseApplication.getContext());
        if (env == 0) {
            H5_HOST = H5_HOST_ONLIE;
        } else if (env == 1) {
            H5_HOST = H5_HOST_PRE;
        } else {
            H5_HOST = System.getProperty("vkroom.stage.host", H5_HOST_STAGE);
        }
        return H5_HOST;
    }

    /**
     * Each link is the current H5 host plus a fixed path. With env 1 this gives H5_HOST_PRE
     * followed by /rubikcube-weline/person/organ.
     */
    public static String getH5Organ() {
        return getH5HostEnv() + "/rubikcube-weline/person/organ";
    }

    public static String getH5Agreement() {
        return getH5HostEnv() + "/rubikcube-weline/person/agreement";
    }

    public static String getH5Index() {
        return getH5HostEnv() + "/rubikcube-weline/person/index";
    }

    public static String getH5Privacy() {
        return getH5HostEnv() + "/rubikcube-weline/person/privacy";
    }

    /**
     * 获取错误信息
     *
     * @param e
     * @return
     */
    private static String getErrorMsg(Throwable e) {
        // Only an HTTP error response has a body to parse. Any other Throwable, such as a timeout
        // or a dropped connection, gets the fixed fallback text.
        if (e instanceof HttpException) {
            ResponseBody errorBody = ((HttpException) e).response().errorBody();
            try {
                // string() reads the body to its end, and it can be read only once. When code and
                // message are both needed, getErrorCode has to run first, as in bindPhone.
                String errorString = errorBody.string();
                JSONObject jsonObject = new JSONObject(errorString);
                // getString throws when a key is missing, so a body that has a message but no
                // "code" still falls back to the generic text.
                String message = jsonObject.getString("message");
                String errorCode = jsonObject.getString("code");
                // The raw body is tracked only once both fields have parsed; the failure paths
                // track the fallback text instead.
                SensorUtils.trackNetRequest("Respone: " +  errorString);
                // The logout call runs inside error handling, before the caller's onError receives
                // the server's message.
                if (errorCode.equals("3004")) {
                    //直接退出登录
                    LoginPresenter.logout();
                }
                return message;
            } catch (Exception ee) {
                SensorUtils.trackNetRequest("Request: " + "网络连接异常");
                return "网络连接异常";
            }
        } else {
            SensorUtils.trackNetRequest("Request: " + "网络连接异常");
            return "网络连接异常";
        }
    }

    /**
     * 获取错误号
     *
     * @param e
     * @return
     */
    private static String getErrorCode(Throwable e) {
        // Returns the body's "code" string. It returns "00001" when an HTTP error body cannot be
        // read or parsed, and "00000" for a non-HTTP error, so callers can compare codes without
        // null checks.
        if (e instanceof HttpException) {
            ResponseBody errorBody = ((HttpException) e).response().errorBody();
            try {
                // Peeks, so that getErrorMsg can still read the body and show the server's message.
                String errorString = errorBody.source().peek().readUtf8();
                JSONObject jsonObject = new JSONObject(errorString);
                return jsonObject.getString("code");
            } catch (Exception ee) {
                return "00001";
            }
        } else {
            return "00000";
        }
    }

    /**
     * Like every request below, it subscribes on the io scheduler and delivers on the main thread,
     * so the callback may update views. The callback is used without a null check and must be
     * non-null.
     */
    public static void getCaptcha(final IReqCallback<CaptchaResp> callback) {
        VKRoomService service = getRetrofitService();
        service.getCaptcha().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CaptchaResp>() {
                    // Nothing to do on completion; the result has already been passed on in
                    // onNext.
                    @Override
                    public void onCompleted() {

                    }

                    // Every request maps its Throwable through getErrorMsg, so a "3004" code
                    // triggers logout whichever call failed.
                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(CaptchaResp response) {
                        callback.onResponse(response);
                    }
                });


    }

    /**
     * Sends no cookie, as getCaptcha, getPhoneVerify, phoneCheck, phoneLogin and getNewVersion
     * also do.
     */
    public static void getVerify(CaptchaReq req, final IReqCallback<VerityResp> callback) {
        VKRoomService service = getRetrofitService();
        service.getVerify(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerityResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(VerityResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Uses the same VerityResp response type as getVerify but a different request body and service
     * method.
     */
    public static void getPhoneVerify(PhoneVerifyReq req, final IReqCallback<VerityResp> callback) {
        VKRoomService service = getRetrofitService();
        service.getPhoneVerify(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerityResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(VerityResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * The phone number goes to the service as given; this method does no validation.
     */
    public static void phoneCheck(String cellphone, final IReqCallback<VerityResp> callback) {
        VKRoomService service = getRetrofitService();
        service.phoneCheck(cellphone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerityResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(VerityResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Needs a logged-in session: the request carries the cookie AccountManager holds at call time.
     */
    public static void checkBindPhone(final IReqCallback<VerityResp> callback) {
        VKRoomService service = getRetrofitService();
        service.checkBindPhone(AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerityResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(VerityResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * A number that is already bound is not reported as a failure; see onError below.
     */
    public static void bindPhone(BindCellphoneReq req, final IReqCallback<VerityResp> callback) {
        VKRoomService service = getRetrofitService();
        service.bindPhone(req, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerityResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The code is read first because getErrorMsg consumes the body, so these
                        // two calls have to stay in this order.
                        String errorCode = getErrorCode(e);
                        // Server code "2013" becomes a successful response whose message is
                        // "bound", so callers must check the message to tell it apart from a
                        // normal bind result.
                        if ("2013".equals(errorCode)) {
                            //已绑定手机号
                            VerityResp resp = new VerityResp();
                            resp.setMessage("bound");
                            callback.onResponse(resp);
                        } else {
                            callback.onError(getErrorMsg(e));
                        }
                    }

                    @Override
                    public void onNext(VerityResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void phoneLogin(PhoneloginReq req, final IReqCallback<LoginResp> callback) {
        // Writes the phone number and device id to the debug log before the request is sent.
        LogHelper.d("loginReq:", req.getCellphoneNumber() + "--" + req.getDeviceId());
        VKRoomService service = getRetrofitService();
        service.phoneLogin(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(LoginResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    //预订
    public static void book(BookReq req, final IReqCallback<BookResp> callback) {
        // book, modify, the room queries, join and cancelRoom all send AccountManager.getType()
        // along with the cookie, so they depend on the account state at the moment of the call.
        VKRoomService service = getRetrofitService();
        service.book(AccountManager.getType(), req, AccountManager.getCookie())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BookResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(BookResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * 课程修改提交数据接口
     * @param id
     * @param req
     * @param callback
     */
    public static void modify(String id, BookReq req, final IReqCallback<DefaultResp> callback) {
        VKRoomService service = getRetrofitService();
        // Reuses BookReq as the request body and passes id as a separate argument; success yields
        // only a DefaultResp.
        service.modify(AccountManager.getType(), id, req, AccountManager.getCookie())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DefaultResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(DefaultResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void getTodayVRooms(String startTime, final IReqCallback<ArrayList<ClassData>> callback) {
        VKRoomService service = getRetrofitService();
        // startTime is passed through unchanged, so its format is whatever the service expects.
        service.getTodayVrooms(AccountManager.getType(), startTime, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<ClassData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(ArrayList<ClassData> response) {
                        callback.onResponse(response);
                    }
                });
    }

    //投放位置信息
    public static void getAdZone(AdZoneReq req, final IReqCallback<AdZoneResp> callback) {
        VKRoomService service = getRetrofitService();
        // Sends the cookie but not the account type.
        service.getAdZone(req, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdZoneResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(AdZoneResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void getVRooms(final IReqCallback<ArrayList<ClassData>> callback) {
        VKRoomService service = getRetrofitService();
        // Same as getTodayVRooms but without a start time; the whole list arrives as one ArrayList
        // in a single onNext.
        service.getVrooms(AccountManager.getType(), AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<ClassData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(ArrayList<ClassData> response) {
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * 签到
     *
     * @param id
     * @param callback
     */
    public static void join(String id, final IReqCallback<JoinResp> callback) {
        VKRoomService service = getRetrofitService();
        // A failure reaches the callback as the server's message or as the fallback text, like
        // every other call.
        service.join(AccountManager.getType(), id, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JoinResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(JoinResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void getVRoomDetials(String id, final IReqCallback<VRoomDetial> callback) {
        VKRoomService service = getRetrofitService();
        // Returns VRoomDetial for the id. getVRoomDetial below uses a different service method
        // that returns DetialResp for the same id.
        service.getVroomDetials(AccountManager.getType(), id, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VRoomDetial>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(VRoomDetial response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void getVRoomDetial(String id, final IReqCallback<DetialResp> callback) {
        VKRoomService service = getRetrofitService();
        service.getVroomDetial(AccountManager.getType(), id, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DetialResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(DetialResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void cancelRoom(String id, final IReqCallback<DefaultResp> callback) {
        VKRoomService service = getRetrofitService();
        // Sends the type, id and cookie; success yields a DefaultResp with no room data.
        service.cancelRoom(AccountManager.getType(), id, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DefaultResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(DefaultResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void postFeedback(FeedbackReq req, final IReqCallback<DefaultResp> callback) {
        VKRoomService service = getRetrofitService();
        // Sends the cookie but not the account type.
        service.postFeedback(req, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DefaultResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(DefaultResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void logout(final IReqCallback<DefaultResp> callback) {
        VKRoomService service = getRetrofitService();
        // Sends the current cookie. This method clears no local account state; on success it only
        // hands the DefaultResp to the callback.
        service.logout(AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DefaultResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(DefaultResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void getAccount(final IReqCallback<AccountResp> callback) {
        VKRoomService service = getRetrofitService();
        // The account data is fetched with the cookie alone, without the account type.
        service.getAccount(AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(AccountResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    public static void updateAccount(UpdateUserReq req, final IReqCallback<DefaultResp> callback) {
        VKRoomService service = getRetrofitService();
        // Sends the edited user fields with the cookie; success yields only a DefaultResp.
        service.updateAccount(req, AccountManager.getCookie()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DefaultResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(DefaultResp response) {
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Unlike the other methods it takes the callback first and the query map second. The map goes
     * to the service as is, with no cookie.
     */
    public static void getNewVersion(final IReqCallback<NewVersionResp> callback, Map<String, String> req) {
        VKRoomService service = getRetrofitService();
        service.getNewVersion(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewVersionResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(getErrorMsg(e));
                    }

                    @Override
                    public void onNext(NewVersionResp response) {
                        callback.onResponse(response);
                    }
                });
    }
}
