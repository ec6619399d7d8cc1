/*
 * Retrofit interface posting one multipart file to topics/na, answered by a ReportListResponse.
 */
package cn.com.cyvonex.nymph;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * 业务线使用的接口
 */

public interface BusinessReportService {

    @Multipart
    @POST("topics/na")
    Observable<ReportListResponse> reportBizFile(@Part MultipartBody.Part file);

}
