/*
 * Pairs one DownLoadParam with the DownLoadListener that gets its callbacks, both stored as given
 * in public fields.
 */
package com.cyvonex.room.sdk.download.param;

import com.cyvonex.room.sdk.download.DownLoadListener;

/**
 * Desc: 下载任务参数
 */
public class DownLoadTaskParam {

    public DownLoadParam downLoadParam;
    public DownLoadListener downLoadListener;


    public DownLoadTaskParam(DownLoadParam downLoadParam, DownLoadListener downLoadListener) {
        this.downLoadParam = downLoadParam;
        this.downLoadListener = downLoadListener;
    }


}
