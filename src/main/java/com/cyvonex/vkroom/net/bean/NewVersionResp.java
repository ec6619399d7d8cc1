/*
 * Holds a version check response. It has a status code and a VersionBean with the version's name,
 * release notes, update strategy and download URL.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class NewVersionResp {

    private int code;
    private VersionBean data;

    public int getCode() {
        return code;
    }

    public VersionBean getData() {
        return data;
    }

    @Keep
    public static class VersionBean {
        private String name;
        private String notes;
        private String strategy;
        private String url;

        public String getName() {
            return name;
        }

        public String getNotes() {
            return notes;
        }

        public String getStrategy() {
            return strategy;
        }

        public String getUrl() {
            return url;
        }
    }
}
