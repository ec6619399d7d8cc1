/*
 * One cookie row read by DebugUtils.getAllCookieInfos, printed by toString() as indented JSON with
 * host, path, name and value. Null fields drop out of the JSON, and a formatting failure gives an
 * empty string.
 */
package cn.com.cyvonex.hyper.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieInfo {

    String host ;
    String path ;
    String name ;
    String value ;

    public CookieInfo(String host,String path,String name,String value){
        this.host = host ;
        this.path = path ;
        this.name = name ;
        this.value = value ;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("host", host);
            object.put("path", path);
            object.put("name", name);
            object.put("value", value) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return object.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "" ;
    }
}
