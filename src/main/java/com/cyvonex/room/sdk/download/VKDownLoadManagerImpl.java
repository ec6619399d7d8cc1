/*
 * Wraps the system DownloadManager in a process-wide singleton that enqueues downloads and reports
 * their progress and outcome to a listener per task. mQueue maps each enqueued download's system
 * id to its parameters and listener. A broadcast receiver for completed downloads and a content
 * observer on the downloads provider both call checkStatus. checkStatus polls every tracked id,
 * forwards progress, success or failure, and drops finished entries. The receiver and the observer
 * are both registered in the constructor.
 */
package com.cyvonex.room.sdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvonex.raptor.utils.L;
import com.cyvonex.room.sdk.download.param.DownLoadParam;
import com.cyvonex.room.sdk.download.param.DownLoadTaskParam;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class VKDownLoadManagerImpl implements VKDownLoadManager{
    /**
     * Application context, so the singleton holds on to no activity.
     */
    private  Context mContext;
    private DownloadManager downloadManager;
    private static volatile VKDownLoadManager vkDownLoadManager;
    /**
     * Keyed by DownloadManager id; a concurrent map lets checkStatus and remove delete during
     * iteration while downLoad inserts, possibly from different threads.
     */
    private ConcurrentHashMap<Long, DownLoadTaskParam> mQueue;

    /**
     * The first call must run on a thread with a Looper, because the observer's Handler binds to
     * the constructing thread's Looper and onChange runs there.
     */
    private VKDownLoadManagerImpl(Context context) {
        if (context == null) {
            throw new NullPointerException("VKDownLoadManagerImpl Constructor param Context  is null");
        }
        mContext = context.getApplicationContext();
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mQueue = new ConcurrentHashMap<>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(mBroadcastReceiver,intentFilter);
        DownloadsChangeObserver downloadsChangeObserver = new DownloadsChangeObserver();
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),true,downloadsChangeObserver);
    }

    /**
     * Double-checked locking on the volatile field creates the instance only once; the context
     * passed in any later call is ignored.
     */
    public static VKDownLoadManager getInstance(Context context) {
        if (vkDownLoadManager == null) {
            synchronized (VKDownLoadManagerImpl.class) {
                if (vkDownLoadManager == null) {
                    vkDownLoadManager = new VKDownLoadManagerImpl(context);
                }
            }
        }
        return vkDownLoadManager;
    }




    @Override
    public void downLoad(DownLoadParam downLoadParam, DownLoadListener downLoadListener) {
        // Calls with a missing URL, directory, file name or listener are ignored silently, and no
        // callback fires for them.
        if (downLoadParam == null) {
            return;
        }
        L.d("ray11","url : " + downLoadParam.url + "  parentAbsolutePath : " +  downLoadParam.parentAbsolutePath + "  fileName : " +downLoadParam.fileName);
        if (downLoadParam == null || TextUtils.isEmpty(downLoadParam.url)
                || TextUtils.isEmpty(downLoadParam.parentAbsolutePath) || TextUtils.isEmpty(downLoadParam.fileName)) {
               return;
        }
        if (downLoadListener == null) {
            L.d("ray11","downLoadListener = null");
            return;
        }
        File downDirFile = new File(downLoadParam.parentAbsolutePath);
        L.d("ray2","parentAbsolutePath exist : " + downDirFile.exists());
        if(!downDirFile.exists()) {
            downDirFile.mkdirs();
        }
        File downFile = new File(downLoadParam.parentAbsolutePath, downLoadParam.fileName);
        // Any existing file at the target path is deleted first, so the destination holds only
        // this download.
        if (downFile.exists()) {
            L.d("ray2","downFile is exist,and delete  ");
            downFile.delete();
        }
        DownloadManager.Request request = buildRequest(downLoadParam.url, downFile);
        // enqueue returns the system id that later status queries use; onStart fires before the
        // task is stored in mQueue.
        long downId = downloadManager.enqueue(request);
        downLoadListener.onStart();
        mQueue.put(downId,new DownLoadTaskParam(downLoadParam,downLoadListener));
    }

    @Override
    public void remove(DownLoadParam downLoadParam) {
        // Drops every tracked task with the same URL, so several downloads of one URL are all
        // forgotten; the parameter must be non-null. Only local tracking ends, so later status
        // changes for those ids reach no listener.
        Iterator iterator = mQueue.entrySet().iterator();
        while (iterator.hasNext()) {
            ConcurrentHashMap.Entry<Long, DownLoadTaskParam> next = (ConcurrentHashMap.Entry<Long, DownLoadTaskParam>) iterator.next();
            if (downLoadParam.url.equals(next.getValue().downLoadParam.url)) {
                iterator.remove();
            }
        }
    }

    /**
     * The notification is hidden, roaming is not allowed, and the file URI destination puts the
     * download at downFile.
     */
    private DownloadManager.Request buildRequest(String url, File downFile) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setTitle("");
        request.setDescription("文件正在下载中......");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(downFile));
        return request;
    }

    /**
     * Queries each tracked id on its own, reusing one Query whose id filter is replaced on every
     * pass.
     */
    public void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        if (!mQueue.isEmpty()) {
            Iterator iterator = mQueue.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long,DownLoadTaskParam> next = (Map.Entry<Long,DownLoadTaskParam>)iterator.next();
                DownLoadTaskParam downLoadTaskParam = next.getValue();
                query.setFilterById(next.getKey());
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int currentsize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    L.d("ray","status = " + status + " totalSize= "+totalSize + "  currentsize = " +currentsize );
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            L.d("ray2","STATUS_PAUSED ");
                            break;
                        case DownloadManager.STATUS_PENDING:
                            L.d("ray2","STATUS_PENDING ");
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            L.d("ray2","STATUS_RUNNING ");
                            // The total stays -1 until the size is known, so progress is reported
                            // only after that; for example, 512 of 2048 bytes gives
                            // onProgress(512, 2048).
                            if (totalSize >= 0) {
                                downLoadTaskParam.downLoadListener.onProgress(currentsize,totalSize);
                            }
                            break;
                        // Success and failure both remove the entry, so each task gets at most one
                        // final callback.
                        case DownloadManager.STATUS_SUCCESSFUL:
                            L.d("ray2","STATUS_SUCCESSFUL ");
                            downLoadTaskParam.downLoadListener.onSuccess();
                            iterator.remove();
                            break;

                        case DownloadManager.STATUS_FAILED:
                            L.d("ray2","STATUS_FAILED ");
                            iterator.remove();
                            downLoadTaskParam.downLoadListener.onError(new DownLoadException("down load failed"));
                            break;
                    }
                    cursor.close();
                } else {
                    // No row means the system no longer has this download, so the entry is dropped
                    // without any callback.
                    cursor.close();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Fires on every system download completion, but checkStatus only looks at ids held in mQueue.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };


    /**
     * Watches the downloads provider so that progress changes, and not only completions, trigger
     * checkStatus.
     */
    private class DownloadsChangeObserver extends ContentObserver {

        public DownloadsChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            L.d("ray1","selfChange : " + selfChange + "  uri : " + uri);
            checkStatus();
            super.onChange(selfChange, uri);
        }

        /**
         * Only the two-argument overload runs checkStatus; this one just defers to the base class.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    }
}
