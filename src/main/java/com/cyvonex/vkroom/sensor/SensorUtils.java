/*
 * Sets up Sensors Analytics and sends app events through it. init must run first: it starts the
 * SDK with the server URL and then registers super properties naming the product, business, user
 * id and account name, which the SDK attaches to later events. Every event sent here goes out
 * under the one event name app_trigger and is told apart by its event_id property, with an
 * optional msg.
 */
package com.cyvonex.vkroom.sensor;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.cyvonex.vkroom.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorUtils {

    public final static String MSG = "msg";
    public final static String EVENT_ID = "event_id";
    public final static String EVENT = "app_trigger";

    public static final String SA_SERVER_URL = "https://sensors.example/sa?project=default&token=******";

    public static void init(Context context) {
        SAConfigOptions saConfigOptions = new SAConfigOptions(SA_SERVER_URL);
        // bit mask of the auto-tracked event types
        saConfigOptions.setAutoTrackEventType(15)
                .enableLog(false)
                .enableTrackAppCrash();
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);

        // Must follow startWithConfigOptions, because it goes through sharedInstance().
        registerSuperProperties();
    }

    /**
     * User id and name are read at call time, so it has to be called again after the account
     * changes for later events to carry the new values.
     */
    public static void registerSuperProperties() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product", "威米课堂");
            jsonObject.put("business", "VKRoom_android");
            jsonObject.put("userId", AccountManager.getUserId());
            jsonObject.put("name", AccountManager.getAccountName());
            SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setSensorData(JSONObject jsonObject) {
        // A null object is ignored rather than tracked.
        if (jsonObject == null) return;
        SensorsDataAPI.sharedInstance().track(EVENT, jsonObject);
    }

    public static void trackFirstLanuch() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EVENT_ID, "install_first");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the event is still sent with whatever fields were added.
        setSensorData(jsonObject);
    }

    public static void trackNetRequest(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EVENT_ID, "net_request");
            jsonObject.put(MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setSensorData(jsonObject);
    }

}
