/*
 * Holds a response whose only field read here is the server's message.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class DefaultResp {

    private String message;

    public String getMessage() {
        return message;
    }
}
