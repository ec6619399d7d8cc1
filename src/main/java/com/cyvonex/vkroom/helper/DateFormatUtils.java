package com.cyvonex.vkroom.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time labels; times are epoch milliseconds in the device's time zone.
 */
public class DateFormatUtils {

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String getDate2String(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String getDate2String(Date date) {
        return getDate2String(date.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDate(long time) {
        return getDate2String(time, "MM月dd日");
    }

    public static String getDateY(long time) {
        return getDate2String(time, "yyyy年MM月dd日");
    }

    public static String getTime(long time) {
        return getDate2String(time, "HH:mm");
    }

    public static String getWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A duration as "HH:mm:ss", counted from the milliseconds themselves, not as a clock time.
     */
    public static String transformTime(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
