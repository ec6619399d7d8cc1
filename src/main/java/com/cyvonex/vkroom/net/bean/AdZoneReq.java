/*
 * Holds a request body with a single ad position field.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class AdZoneReq {

    private String position;
}
