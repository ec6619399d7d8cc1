/*
 * Holds one JS-callable bridge method found by DebugUtils.getAllBridgeInfo and prints it, through
 * toString(), as a four-space-indented JSON object with labelled entries for class, module and
 * method, which is the text the list rows display.
 */
package cn.com.cyvonex.hyper.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeInfo{
    // 类型全称
    String classInfo ;
    // 方法名
    String methodName ;
    // 桥名
    String bridgeModuleName ;

    public BridgeInfo(String classInfo,String methodName,String bridgeModuleName){
        this.classInfo = classInfo ;
        this.methodName = methodName ;
        this.bridgeModuleName = bridgeModuleName ;
    }

    /**
     * If building or formatting the JSON fails, the error is only printed and an empty string
     * comes back, so the row shows blank text.
     */
    @Override
    public String toString() {

        JSONObject object = new JSONObject();
        try {
            object.put("类名",classInfo);
            object.put("桥模块名",bridgeModuleName);
            object.put("方法名",methodName);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            return object.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
