package com.cyvonex.libs.hyper.webview;

/**
 * Marks a class that MessageDispatcher may create and call; each command is a declared
 * method(JSONObject).
 */
public interface IMessageReceiver {
}
