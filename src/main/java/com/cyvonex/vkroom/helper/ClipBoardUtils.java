package com.cyvonex.vkroom.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipBoardUtils {

    /**
     * The class ID in a copied invitation: the "课程ID: " line or the link's roomId parameter.
     */
    private static final Pattern CLASS_ID = Pattern.compile("(?:课程ID[:：]\\s*|roomId=)([0-9A-Za-z-]+)");

    private static ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copy(Context context, String text) {
        manager(context).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String paste(Context context) {
        ClipData clip = manager(context).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * Returns the class ID found in the clipboard, or "" when there is none.
     */
    public static String checkAndGetClassId(Context context) {
        Matcher matcher = CLASS_ID.matcher(paste(context));
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void clearClipboard(Context context) {
        manager(context).setPrimaryClip(ClipData.newPlainText("", ""));
    }
}
