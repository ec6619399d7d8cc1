package com.cyvonex.vkroom.helper;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.cyvonex.vkroom.account.AccountManager;
import com.cyvonex.vkroom.room.ui.RoomActivity;

public class JoinRoomHelper {

    /**
     * Gives the page at url the account cookie ("token=...").
     */
    public static void setCookie(String cookie, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        cookieManager.flush();
    }

    /**
     * Opens the classroom page mobileUrl with the account cookie. The context may be the
     * application's, so the room starts in a new task.
     */
    public static void joinRoom(Context context, String mobileUrl, String vroomSid) {
        LogHelper.d("joinRoom " + vroomSid, mobileUrl);
        setCookie(AccountManager.getCookie(), mobileUrl);
        Intent intent = new Intent(context, RoomActivity.class);
        intent.putExtra("url", mobileUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
