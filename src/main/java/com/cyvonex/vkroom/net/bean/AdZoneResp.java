/*
 * Holds an ad lookup response: a message and a list of ads. Each ad has a position, title, image
 * URL and link URL.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class AdZoneResp {

    private String message;
    private List<Ad> data;

    @Keep
    public static class Ad {
        private String position;
        private String title;
        private String imageUrl;
        private String linkUrl;
    }
}
