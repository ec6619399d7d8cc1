/*
 * Holds one shared Gson and JsonParser, used by NymphSubscriber to log replies as JSON.
 */
package cn.com.cyvonex.nymph;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class GsonHolder {
    private GsonHolder() {}

    public static GsonHolder INSTANCE = new GsonHolder();

    public Gson gson = new Gson();
    public JsonParser jsonParser = new JsonParser();
}
