package com.cyvonex.raptor.web;

/**
 * Receives each JSON message that RaptorJsBridge sends to the web page.
 */
public interface RaptorJsCallBack {

    void callBack(String message);
}
