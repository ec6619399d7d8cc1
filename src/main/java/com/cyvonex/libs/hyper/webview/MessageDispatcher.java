/*
 * Singleton that delivers a JSONObject to a named receiver object. The receiver class comes from
 * the HyperEngine registry, is created once through its no-arg constructor and is cached by name.
 * The command string names the receiver's method that takes one JSONObject, and that method is
 * invoked by reflection.
 */
package com.cyvonex.libs.hyper.webview;

import android.util.Log;

import com.cyvonex.libs.hyper.HyperEngine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageDispatcher {

    public static MessageDispatcher INSTANCE = new MessageDispatcher();

    /**
     * Receiver instances by name, kept for the life of the singleton. It is a plain HashMap with
     * no locking.
     */
    private Map<String, Object> mCache = new HashMap<>();

    private MessageDispatcher() {

    }

    public void dispatch(String receiverName, String command, JSONObject data) {
        Class<?> clazz = HyperEngine.getMessageReceivers().get(receiverName);

        // A failed creation adds no entry, so creation is tried again on the next dispatch.
        if (!mCache.containsKey(receiverName) && null != clazz) {
            try {
                mCache.put(receiverName, clazz.newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        Object receiver = mCache.get(receiverName);
        if (null == receiver) {
            Log.e("hyper", "dispatch: cannot crate object");
            return;
        }
        try {
            // getDeclaredMethod finds methods declared on the class itself, private ones included,
            // but not inherited ones.
            Method method = clazz.getDeclaredMethod(command, JSONObject.class);
            if (null != method)
                method.setAccessible(true);
            method.invoke(receiver, data);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
