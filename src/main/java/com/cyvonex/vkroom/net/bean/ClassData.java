/*
 * Holds one class as listed by the server: vroomSid, subject, start and end times, and a numeric
 * status. It is Serializable, so it can be passed in Intent extras or Bundles.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ClassData implements Serializable {

    private String vroomSid;
    private String subject;
    private long startTime;
    private long endTime;
    private int status;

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
}
