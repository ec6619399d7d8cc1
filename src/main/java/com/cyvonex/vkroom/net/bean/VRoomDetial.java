/*
 * Has the same shape as DetialResp under another type name. It adds no fields.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class VRoomDetial extends DetialResp {
}
