/*
 * Declares the app's HTTP API as Retrofit methods, each returning an RxJava Observable of the
 * parsed response. The calls cover account login and logout, virtual-room booking and lookup, the
 * user profile and phone binding, and app information such as feedback, version checks and ad
 * zones. Calls made after login carry the session token as the cookie header. The captcha and
 * verify calls, both logins, the phone code and number checks, and the version query send no
 * token. Room endpoints take the room type as a path segment, and per-room calls add the room id
 * after it.
 */
package com.cyvonex.vkroom.net;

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
import com.cyvonex.vkroom.net.bean.LoginReq;
import com.cyvonex.vkroom.net.bean.LoginResp;
import com.cyvonex.vkroom.net.bean.NewVersionResp;
import com.cyvonex.vkroom.net.bean.PhoneVerifyReq;
import com.cyvonex.vkroom.net.bean.PhoneloginReq;
import com.cyvonex.vkroom.net.bean.UpdateUserReq;
import com.cyvonex.vkroom.net.bean.VRoomDetial;
import com.cyvonex.vkroom.net.bean.VerityResp;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface VKRoomService {

    @POST("/api/v1/medici/account/captcha")
    Observable<CaptchaResp> getCaptcha();

    @POST("/api/v1/medici/account/verify")
    Observable<VerityResp> getVerify(@Body CaptchaReq req);

    @POST("/api/v1/medici/account/login")
    Observable<LoginResp> login(@Body LoginReq req);

    /**
     * Retrofit sends the token string verbatim as the cookie header value; no cookie name or
     * prefix is added here, so the same rule holds for every method with this parameter.
     */
    @DELETE("/api/v1/medici/account/logout")
    Observable<DefaultResp> logout(@Header("cookie") String token);

    @GET("/api/v1/medici/account/me")
    Observable<AccountResp> getAccount(@Header("cookie") String token);


    /**
     * The int fills {type} directly, so type 2 produces /api/v1/medici/vroom/type/2/vroom/book,
     * with the booking details sent as the JSON body.
     */
    @POST("/api/v1/medici/vroom/type/{type}/vroom/book")
    Observable<BookResp> book(@Path("type") int type, @Body BookReq req, @Header("cookie") String token);

    @GET("/api/v1/medici/vroom/type/{type}/user/vrooms")
    Observable<ArrayList<ClassData>> getVrooms(@Path("type") int type, @Header("cookie") String token);

    /**
     * startTime is appended as ?startTime=value; Retrofit leaves the parameter out entirely when
     * the string is null.
     */
    @GET("/api/v1/medici/vroom/type/{type}/user/today/vrooms")
    Observable<ArrayList<ClassData>> getTodayVrooms(@Path("type") int type, @Query("startTime") String startTime, @Header("cookie") String token);

    /**
     * Differs from getVroomDetial below only by the missing /detail segment and the response type,
     * so pick by which bean the caller needs.
     */
    @GET("/api/v1/medici/vroom/type/{type}/vroom/{vroomSid}")
    Observable<VRoomDetial> getVroomDetials(@Path("type") int type, @Path("vroomSid") String vroomSid, @Header("cookie") String token);

    @GET("/api/v1/medici/vroom/type/{type}/vroom/{vroomSid}/detail")
    Observable<DetialResp> getVroomDetial(@Path("type") int type, @Path("vroomSid") String vroomSid, @Header("cookie") String token);

    /**
     * Same path as getVroomDetials but sent with PUT, reusing BookReq as the body so edits carry
     * the same fields as a new booking.
     */
    @PUT("/api/v1/medici/vroom/type/{type}/vroom/{vroomSid}")
    Observable<DefaultResp> modify(@Path("type") int type, @Path("vroomSid") String vroomSid, @Body BookReq req, @Header("cookie") String token);

    @POST("/api/v1/medici/vroom/type/{type}/vroom/{vroomSid}/join")
    Observable<JoinResp> join(@Path("type") int type, @Path("vroomSid") String vroomSid, @Header("cookie") String token);

    @DELETE("/api/v1/medici/vroom/type/{type}/vroom/{vroomSid}/cancel")
    Observable<DefaultResp> cancelRoom(@Path("type") int type, @Path("vroomSid") String vroomSid, @Header("cookie") String token);

    /**
     * This GET and the POST in bindPhone share /user/phone; only the POST sends a body, a
     * BindCellphoneReq with number and code.
     */
    @GET("/api/v1/medici/user/phone")
    Observable<VerityResp> checkBindPhone(@Header("cookie") String token);

    @POST("/api/v1/medici/user/phone")
    Observable<VerityResp> bindPhone(@Body BindCellphoneReq req, @Header("cookie") String token);

    @PUT("/api/v1/medici/user")
    Observable<DefaultResp> updateAccount(@Body UpdateUserReq req, @Header("cookie") String token);

    @POST("/api/v1/medici/information/feedback")
    Observable<DefaultResp> postFeedback(@Body FeedbackReq req, @Header("cookie") String token);

    /**
     * The body is a plain string map rather than a bean, so the caller chooses the keys; no token
     * is sent with it.
     */
    @POST("/api/v1/medici/information/version")
    Observable<NewVersionResp> getNewVersion(@Body Map<String, String> map);

    @POST("/api/v1/medici/information/adzone")
    Observable<AdZoneResp> getAdZone(@Body AdZoneReq req, @Header("cookie") String token);

    @POST("/api/v1/medici/account/phone/captcha")
    Observable<VerityResp> getPhoneVerify(@Body PhoneVerifyReq req);

    /**
     * The number becomes a path segment that Retrofit URL-encodes, so 123 yields
     * /api/v1/medici/account/phone/123.
     */
    @GET("/api/v1/medici/account/phone/{cellphone}")
    Observable<VerityResp> phoneCheck(@Path("cellphone") String cellphone);

    @POST("/api/v1/medici/account/phone/login")
    Observable<LoginResp> phoneLogin(@Body PhoneloginReq req);
}
