/*
 * Receives each string message that RoomConJsBridge passes back to its owner.
 */
package com.cyvonex.room.sdk.web;

 public interface RoomConJsCallBack {
    void callBack(String content);
}
