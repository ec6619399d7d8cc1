/*
 * Public entry point to the shared download manager singleton, whose implementation class is
 * package-private.
 */
package com.cyvonex.room.sdk.download;

import android.content.Context;

public class VKDownLoadService {

    public static final VKDownLoadManager getVKDownLoadManager(Context context) {
        return VKDownLoadManagerImpl.getInstance(context);
    }
}
