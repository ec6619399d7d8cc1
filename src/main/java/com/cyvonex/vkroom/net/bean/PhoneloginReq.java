/*
 * Holds a phone login request: name, cellphone number, verification code and device ID, all set by
 * the constructor. Only the phone number and device ID can be read back.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class PhoneloginReq {

    private String name;
    private String cellphoneNumber;
    private String verifyCode;
    private String deviceId;

    public PhoneloginReq(String name, String cellphoneNumber, String verifyCode, String deviceId) {
        this.name = name;
        this.cellphoneNumber = cellphoneNumber;
        this.verifyCode = verifyCode;
        this.deviceId = deviceId;
    }

    public String getCellphoneNumber() {
        return cellphoneNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
