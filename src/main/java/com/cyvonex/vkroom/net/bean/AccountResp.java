/*
 * Holds the account returned by the server: a numeric id, name, email and cellphone. Getters give
 * read-only access.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class AccountResp {

    private long id;
    private String name;
    private String email;
    private String cellphone;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCellphone() {
        return cellphone;
    }
}
