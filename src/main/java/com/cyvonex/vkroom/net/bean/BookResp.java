/*
 * Holds the booking response, which carries the created class's vroomSid.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class BookResp {

    private String vroomSid;

    public String getVroomSid() {
        return vroomSid;
    }
}
