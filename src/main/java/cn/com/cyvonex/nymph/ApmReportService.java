/*
 * Retrofit interface for the APM endpoints: a GET that passes device and app details as headers
 * and returns an UploadFileResponse whose info ApmReport keeps as the trace id, and a multipart
 * POST that sends one log file with that trace id and the user id as headers.
 */
package cn.com.cyvonex.nymph;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ApmReportService {

    @GET("api/app/get")
    Observable<UploadFileResponse> getTraceId(@Header("serviceId") String serviceId,
                                              @Header("appVer") String appVer,
                                              @Header("hwId") String hwId,
                                              @Header("osCat") String osCat,
                                              @Header("osVer") String osVer,
                                              @Header("guid") String guid,
                                              @Header("userIp") String userIp);

    @Multipart
    @POST("api/app/put")
    Observable<UploadFileResponse> reportApmFile(@Header("traceId") String traceId,
                                                 @Header("userId") String userId,
                                                 @Part MultipartBody.Part partFile);
}
