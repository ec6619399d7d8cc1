/*
 * Contract for starting a download with a listener and for forgetting a tracked download.
 */
package com.cyvonex.room.sdk.download;

import com.cyvonex.room.sdk.download.param.DownLoadParam;

public interface VKDownLoadManager {


    void downLoad(DownLoadParam downLoadParam, DownLoadListener downLoadListener);

    void remove(DownLoadParam downLoadParam);

}
