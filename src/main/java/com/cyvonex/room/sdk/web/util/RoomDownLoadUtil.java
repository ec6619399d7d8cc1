/*
 * Starts downloads into two folders under the app's external cache directory, classRoom and
 * classRoom/faceCute, and clears them. Each download method returns without calling the listener
 * when context is null or fileName is empty. Otherwise it builds a DownLoadParam with only url,
 * directory and name set (no md5 or version) and hands it to the VKDownLoadService manager.
 * Because faceCute sits inside classRoom, clearCache also removes the face files.
 */
package com.cyvonex.room.sdk.web.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyvonex.room.sdk.download.DownLoadListener;
import com.cyvonex.room.sdk.download.VKDownLoadService;
import com.cyvonex.room.sdk.download.param.DownLoadParam;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Desc: 下载文件工具
 */
public class RoomDownLoadUtil {

    public static final String CLASS_ROOM_PATH = "classRoom";
    public static final String FACE_CUTE_PATH = CLASS_ROOM_PATH + File.separator + "faceCute";

    /**
     * 下载教室文件的方法
     *
     * @param context  上下文
     * @param url      下载地址
     * @param fileName 文件名称
     */
    public static void downLoadRoomFile(Context context, String url, String fileName, DownLoadListener downLoadListener) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        // The directory is rebuilt on every call from getExternalCacheDir, so the download, the
        // path reported back to the page and clearCache all point at the same place.
        String fileParentPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + CLASS_ROOM_PATH;
        DownLoadParam downLoadParam = DownLoadParam.newBuilder()
                .url(url)
                .parentAbsolutePath(fileParentPath)
                .fileName(fileName)
                .build();
        VKDownLoadService.getVKDownLoadManager(context).downLoad(downLoadParam, downLoadListener);
    }

    public static void downLoadFaceCute(Context context, String url, String fileName, DownLoadListener downLoadListener) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        String fileParentPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + FACE_CUTE_PATH;
        DownLoadParam downLoadParam = DownLoadParam.newBuilder()
                .url(url)
                .parentAbsolutePath(fileParentPath)
                .fileName(fileName)
                .build();
        VKDownLoadService.getVKDownLoadManager(context).downLoad(downLoadParam, downLoadListener);
    }

    /**
     * 清除教室缓存的方法
     *
     * @param context
     */
    public static void clearCache(Context context) {
        // Deletes the classRoom folder itself along with everything in it, faceCute included.
        String fileParentPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + CLASS_ROOM_PATH;
        deleteFile(new File(fileParentPath));
    }

    public static void clearFaceCache(Context context) {
        String fileParentPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + FACE_CUTE_PATH;
        deleteFile(new File(fileParentPath));
    }

    /**
     * 删除文件或目录（含其下所有文件）
     *
     * @param rootFile
     */
    private static void deleteFile(File rootFile) {
        // Walks the tree breadth first without recursion: files are deleted as they are found, and
        // directories are queued for listing and recorded for deletion at the end.
        if (rootFile == null) {
            return;
        }
        File file;
        if (rootFile.exists()) {
            LinkedList<File> list = new LinkedList<File>();
            List<File> dirlist = new ArrayList<File>();
            do {
                File[] files;
                // The first pass has an empty queue, so the root is wrapped in a one-element array
                // and goes through the same file-or-directory check as any child.
                if (list.size() > 0) {
                    file = list.removeFirst();
                    files = file.listFiles();
                } else {
                    file = rootFile;
                    files = new File[]{file};
                }

                // listFiles returns null when a directory cannot be read; that directory's
                // contents are then skipped, and its own delete at the end will fail.
                if (files != null) {
                    for (File child : files) {
                        if (child.isDirectory()) {
                            list.add(child);
                            dirlist.add(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            } while (list.size() > 0);
            // In breadth-first order every child directory is recorded after its parent, so
            // walking the list backwards empties the deepest directories first. File.delete fails
            // on a non-empty directory, and its result is ignored here, so a failure leaves that
            // directory and its ancestors in place.
            for (int i = dirlist.size() - 1; i >= 0; i--) {
                dirlist.get(i).delete();
            }
        }
    }

}
