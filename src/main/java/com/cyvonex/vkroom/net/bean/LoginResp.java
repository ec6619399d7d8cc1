/*
 * Holds a login response carrying the session token.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class LoginResp {

    private String token;

    public String getToken() {
        return token;
    }
}
