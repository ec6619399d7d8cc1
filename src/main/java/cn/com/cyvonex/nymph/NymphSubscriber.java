/*
 * Ends an upload: whatever the outcome, the merged temp file is removed, and the source log files
 * are deleted only when the reply reports success and deletion is enabled.
 */
package cn.com.cyvonex.nymph;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 上报完成订阅器
 */

public class NymphSubscriber extends Subscriber<NymphResponse> {

    private static final String TAG = "NymphSubscriber";
    private File temp;
    private List<File> fileList;
    private boolean delete;

    NymphSubscriber(File temp, List<File> fileList, boolean deleteWhenUploadSuccess) {
        this.temp = temp;
        this.fileList = fileList;
        this.delete = deleteWhenUploadSuccess;
    }

    /**
     * Single-file form; temp stays null, so only the given file can be deleted.
     */
    NymphSubscriber(File file, boolean deleteWhenUploadSuccess) {
        fileList = new ArrayList<>();
        fileList.add(file);
        this.delete = deleteWhenUploadSuccess;
    }

    @Override
    public void onCompleted() {

        if (temp != null && temp.exists()) {
            temp.delete();
        }
    }

    @Override
    public void onError(Throwable e) {

        if (temp != null && temp.exists()) {
            temp.delete();
        }

        e.printStackTrace();
    }

    @Override
    public void onNext(NymphResponse nymphResponse) {
        // A failed or null reply leaves every file on disk.
        if (nymphResponse != null && nymphResponse.successed() && fileList != null) {
            for (File f : fileList) {
                if (delete && f.exists()) {
                    f.delete();
                }
            }
        }

        // Logs every reply as JSON at error level, including null ones.
        Log.e(TAG, GsonHolder.INSTANCE.gson.toJson(nymphResponse));
    }
}
