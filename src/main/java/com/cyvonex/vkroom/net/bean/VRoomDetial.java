package com.cyvonex.vkroom.net.bean;

import android.support.annotation.Keep;

@Keep
public class VRoomDetial {

    private String vroomSid;
    private String subject;
    private long startTime;
    private long endTime;
    private int status;
    private String creatorName;
    private String hostCellphone;
    private int defaultStandUp;
}
