/*
 * Reply of the business upload endpoint; its success test drives NymphSubscriber's file deletion.
 */
package cn.com.cyvonex.nymph;

public class ReportListResponse extends NymphResponse {

    public int code;
    public String msg;

    // 返回码为200或返回信息为"OK"即视为成功
    @Override
    public boolean successed() {
        return code == 200 || "OK".equals(msg);
    }
}
