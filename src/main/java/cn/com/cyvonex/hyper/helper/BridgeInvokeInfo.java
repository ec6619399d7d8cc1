/*
 * Record of one bridge call that HelperRecorder fills in step by step. The constructor stores the
 * href, and later calls add the module, the method, the callback id, the returned data, an error
 * and the time. toString() renders the record as indented JSON for the list screens.
 */
package cn.com.cyvonex.hyper.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeInvokeInfo {
    BridgeInvokeInfo(String href){
        this.href = href ;
    }
    public String href ;
    public String module;
    public String methodName;
    public String callBackId;
    public JSONObject data ;
    /**
     * Stays 0 until recorderUrlInvokeTime sets it.
     */
    public long time ;
    public String errorMsg ;

    /**
     * Fields that are still null are left out, because JSONObject.put with a null value removes
     * the key. time always appears, as 0 when it was never set.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("href",href);
            object.put("module",module);
            object.put("methodName",methodName);
            object.put("callBackId",callBackId);
            object.put("data",data);
            object.put("errorMsg",errorMsg);
            object.put("time",time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return object.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
