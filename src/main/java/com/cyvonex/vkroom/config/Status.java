/*
 * Maps the server's numeric class status to a display label. The constructor pairs each code with
 * a fixed text.
 */
package com.cyvonex.vkroom.config;

/**
 * A class's status as the server sends it.
 */
public enum Status {
    NORMAL(0, "待开始"),
    FINISH(1, "已结束"),
    ONGOING(2, "进行中"),
    CANCEL(3, "已取消");

    private final int status;
    private final String text;

    Status(int status, String text) {
        this.status = status;
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Shares its name with the instance getter but returns the label, not the code. It searches
     * linearly, and an unknown code such as 5 gives "".
     */
    public static String getStatus(int status) {
        for (Status s : values()) {
            if (s.status == status) {
                return s.text;
            }
        }
        return "";
    }
}
