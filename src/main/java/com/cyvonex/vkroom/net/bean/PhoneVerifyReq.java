/*
 * Request body for getPhoneVerify holding only a cellphone number, filled through the setter
 * before sending.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class PhoneVerifyReq {

    private String cellphoneNumber;

    public String getCellphoneNumber() {
        return cellphoneNumber;
    }

    public void setCellphoneNumber(String cellphoneNumber) {
        this.cellphoneNumber = cellphoneNumber;
    }
}
