/*
 * Holds two device helpers. One hides the soft keyboard, and the other reads the device's Android
 * ID.
 */
package com.cyvonex.vkroom.helper;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    public static void hideInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // Hiding the keyboard needs a window token. When no view has focus, the decor view
        // supplies it.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An unavailable ID becomes "", so callers building request parameters never get null.
        return id == null ? "" : id;
    }
}
