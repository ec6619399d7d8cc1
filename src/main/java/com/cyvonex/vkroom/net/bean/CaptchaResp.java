/*
 * Holds a captcha response: a key and the image to show.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class CaptchaResp {

    private String key;
    private String image;
}
