/*
 * Callbacks for one download: start, byte progress, success or failure.
 */
package com.cyvonex.room.sdk.download;

public interface DownLoadListener {

    void onStart();

    void onProgress(int progress, int total);

    void onSuccess();

    void onError(DownLoadException e);

}
