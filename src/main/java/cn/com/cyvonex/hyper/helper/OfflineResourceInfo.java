/*
 * One URL served from the offline cache, with the time passed to recorderUrlLoadEnd, rendered as
 * indented JSON for the list. Putting and formatting share one try, so any JSON error gives an
 * empty string.
 */
package cn.com.cyvonex.hyper.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineResourceInfo {
    public OfflineResourceInfo(String url,long time){
        this.url = url ;
        this.time = time ;
    }
    public String url ;
    public long time ;

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("url", url);
            object.put("time", time);
            return object.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
