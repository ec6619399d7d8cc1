/*
 * Carries a cellphone number and its verification code as the body that bindPhone posts; @Keep
 * stops code shrinking from removing or renaming the class and its fields, so serialized names
 * stay intact.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class BindCellphoneReq {
    private String cellphoneNumber;
    private String verifyCode;

    public BindCellphoneReq(String cellphoneNumber, String verifyCode) {
        this.cellphoneNumber = cellphoneNumber;
        this.verifyCode = verifyCode;
    }

    public String getCellphoneNumber() {
        return cellphoneNumber;
    }

    public void setCellphoneNumber(String cellphoneNumber) {
        this.cellphoneNumber = cellphoneNumber;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
