/*
 * Holds an email login request: email, password, captcha key and captcha answer.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class LoginReq {

    private String email;
    private String password;
    private String key;
    private String captcha;
}
