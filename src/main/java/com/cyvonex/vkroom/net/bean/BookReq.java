/*
 * Holds a booking request. It carries the host's cellphone, the subject, the start and end times,
 * and the defaultStandUp value. All are set once through the constructor.
 */
package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class BookReq {

    private String hostCellphone;
    private String subject;
    private long startTime;
    private long endTime;
    private int defaultStandUp;

    public BookReq(String hostCellphone, String subject, long startTime, long endTime, int defaultStandUp) {
        this.hostCellphone = hostCellphone;
        this.subject = subject;
        this.startTime = startTime;
        this.endTime = endTime;
        this.defaultStandUp = defaultStandUp;
    }
}
