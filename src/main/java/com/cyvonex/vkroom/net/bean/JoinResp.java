/*
 * Holds a join response. The room's mobileUrl sits inside a nested data object.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class JoinResp {

    private Data data;

    public Data getData() {
        return data;
    }

    @Keep
    public static class Data {
        private String mobileUrl;

        public String getMobileUrl() {
            return mobileUrl;
        }
    }
}
