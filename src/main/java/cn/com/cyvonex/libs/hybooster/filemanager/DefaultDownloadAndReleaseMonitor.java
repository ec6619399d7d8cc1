package cn.com.cyvonex.libs.hybooster.filemanager;

import android.util.Log;

/*
 * default monitor,just for log
 * */
public final class DefaultDownloadAndReleaseMonitor implements DownloadAndReleaseMonitor {
    @Override
    public void onDownloadError(String url) {
        Log.d("hybooster_monitor", "onDownloadError: path=" + url);
    }

    @Override
    public void onBsPathError(String url) {
        Log.d("hybooster_monitor", "onBsPathError: path=" + url);
    }

    @Override
    public void onMD5CheckError(String url, String md5) {
        Log.d("hybooster_monitor", "onMD5CheckError: path=" + url + ";localMD5=" + md5);
    }

    @Override
    public void onUnZipFileError(String url) {
        Log.d("hybooster_monitor", "onUnZipFileError: path=" + url);
    }

    @Override
    public void onRouterConfigFileNoExist(String url) {
        Log.d("hybooster_monitor", "onRouterConfigFileNoExist: path=" + url);
    }
}
