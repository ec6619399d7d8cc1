package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class DetialResp implements Serializable {

    private String vroomSid;
    private String subject;
    private long startTime;
    private long endTime;
    private int status;
    private String creatorName;
    private String hostCellphone;
    private int defaultStandUp;

    public String getVroomSid() {
        return vroomSid;
    }

    public String getSubject() {
        return subject;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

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
