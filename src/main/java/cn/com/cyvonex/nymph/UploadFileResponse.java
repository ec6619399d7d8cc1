package cn.com.cyvonex.nymph;

/**
 * answer of api/app/get (info is the traceId) and api/app/put
 */
public class UploadFileResponse extends ReportListResponse {

    public String info;

    public String getInfo() {
        return info;
    }
}
