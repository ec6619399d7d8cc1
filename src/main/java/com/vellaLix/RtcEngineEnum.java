/*
 * Holds the engine's public constants and enums: a version string, three package-private event
 * codes, and the option types that RtcEngine methods take. RtcEngineEventHandler maps a native
 * stage code onto VK_STAGE_TYPE.
 */
package com.vellaLix;

public class RtcEngineEnum {
    /**
     * Public static and not final, so any code can reassign it at run time.
     */
    public static String VERSION = "ANDROID version:1.0.78";

    /**
     * Package-private codes, visible only inside com.vellaLix.
     */
    final static int ERR_START_CAMERA = 1;

    final static int CAMERA_CLOSED = 2;

    final static int FRAMEAVAILABLE = 3;

    public enum CHANNEL_PROFILE_TYPE {
        CHANNEL_PROFILE_LIVE_BROADCASTING, CHANNEL_PROFILE_COMMUNICATION
    }

    public enum CLIENT_ROLE_TYPE {
        CLIENTROLE_MASTERBROADCASTER, CLIENTROLE_SLAVEBROADCASTER,CLIENTROLE_AUDIENCE
    }

    public enum REMOTE_VIDEO_STREAM_TYPE {
        REMOTE_VIDEO_STREAM_HIGH, REMOTE_VIDEO_STREAM_LOW
    }

    public enum AEC_SUPPRESSION_LEVEL {
        LowSuppression,
        ModerateSuppression,
        HighSuppression,
        VeryHighSuppression
    }

    public enum VK_STAGE_TYPE {
        VK_STAGE_TYPE_UP,  VK_STAGE_TYPE_DOWN
    }

    public enum VK_ROOM_TYPE{
        VK_ROOM_DEFAULT_CLASS,
        VK_ROOM_PUBLIC_CLASS,
        VK_ROOM_SMALL_CLASS,
        VK_ROOM_KB_CLASS,
    }

    public enum SRV_LINE_TYPE {
        /**
         * Each constant's ordinal follows its position, so VK_WEIMI is 10 and VK_KB_NEW is 11.
         * Removing or reordering any entry, including Null4 to Null9, shifts every later ordinal.
         */
        VK_ALI , VK_TEN ,VK_FENGXIAO ,VK_KB,Null4,Null5,Null6,Null7,Null8,Null9,VK_WEIMI,VK_KB_NEW;
    }

}
