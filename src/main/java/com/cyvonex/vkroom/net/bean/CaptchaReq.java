/*
 * Holds a captcha check request: the captcha key and the typed answer.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class CaptchaReq {

    private String key;
    private String captcha;
}
