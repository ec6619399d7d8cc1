// Stand-in for the RTC SDK's video profile table: size, frame rate and bitrate per profile number.
package com.util;

public class Resolution {
    private static final int[][] PROFILES = {
            {320, 240, 15, 200}, {640, 360, 15, 400}, {640, 480, 15, 500}, {1280, 720, 15, 1130}};

    public static class VideoFormat {
        public int width;
        public int height;
        public int fps;
        public int kbps;
    }

    /** Unknown profile numbers get the nearest known one. */
    public static VideoFormat GetVideoFormatInfo(int profile) {
        int[] p = PROFILES[Math.max(0, Math.min(profile, PROFILES.length - 1))];
        VideoFormat format = new VideoFormat();
        format.width = p[0];
        format.height = p[1];
        format.fps = p[2];
        format.kbps = p[3];
        return format;
    }
}
