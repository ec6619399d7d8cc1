package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

/** A class's detail: its list row (ClassData) with the creator, the teacher's phone and the join setting. */
@Keep
public class DetialResp extends ClassData {

    private String creatorName;
    private String hostCellphone;
    private int defaultStandUp;

    public String getCreatorName() {
        return creatorName;
    }

    public String getHostCellphone() {
        return hostCellphone;
    }

    public int getDefaultStandUp() {
        return defaultStandUp;
    }
}
