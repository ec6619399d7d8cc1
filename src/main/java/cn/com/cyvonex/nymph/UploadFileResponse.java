package cn.com.cyvonex.nymph;

/**
 * answer of api/app/get (info is the traceId) and api/app/put
 */
public class UploadFileResponse extends NymphResponse {

    public int code;
    public String msg;
    public String info;

    public String getInfo() {
        return info;
    }

    // 返回码为200或返回信息为"OK"即视为成功
    @Override
    public boolean successed() {
        return code == 200 || "OK".equals(msg);
    }
}
