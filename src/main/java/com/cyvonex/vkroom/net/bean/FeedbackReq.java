/*
 * Holds a feedback request with the text and a contact. Both are set through the constructor.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class FeedbackReq {

    private String content;
    private String contact;

    public FeedbackReq(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }
}
