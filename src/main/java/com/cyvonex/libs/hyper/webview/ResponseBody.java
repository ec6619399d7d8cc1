package com.cyvonex.libs.hyper.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module's answer: a status code and its data, sent to the page as {"code":..,"data":{..}}.
 */
public class ResponseBody {
    private final int code;
    private final JSONObject data;

    public ResponseBody(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("code", code).put("data", data);
    }
}
