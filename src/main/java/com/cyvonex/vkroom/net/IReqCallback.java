/*
 * Receives a request's parsed response, or, on failure, an error message.
 */
package com.cyvonex.vkroom.net;

public interface IReqCallback<T> {
    void onResponse(T response);

    void onError(String msg);
}
