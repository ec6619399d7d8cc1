/*
 * Holds a profile update request carrying only the new name.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class UpdateUserReq {

    private String name;

    public UpdateUserReq(String name) {
        this.name = name;
    }
}
