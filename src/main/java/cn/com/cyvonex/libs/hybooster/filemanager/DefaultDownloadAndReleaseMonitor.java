/*
 * Monitor that only writes each download and release failure to the debug log under the monitor
 * tag, with the failing URL and, for checksum failures, the locally computed MD5. It takes no
 * other action, so the caller's own cleanup and result tracking proceed unchanged.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.util.Log;

import cn.com.cyvonex.libs.hybooster.Constants;

/*
 * default monitor,just for log
 * */
public final class DefaultDownloadAndReleaseMonitor implements DownloadAndReleaseMonitor {
    @Override
    public void onDownloadError(String url) {
        Log.d(Constants.TAG_MONITOR, "onDownloadError: path=" + url);
    }

    @Override
    public void onBsPathError(String url) {
        Log.d(Constants.TAG_MONITOR, "onBsPathError: path=" + url);
    }

    @Override
    public void onMD5CheckError(String url, String md5) {
        Log.d(Constants.TAG_MONITOR, "onMD5CheckError: path=" + url + ";localMD5=" + md5);
    }

    @Override
    public void onUnZipFileError(String url) {
        Log.d(Constants.TAG_MONITOR, "onUnZipFileError: path=" + url);
    }

    @Override
    public void onRouterConfigFileNoExist(String url) {
        Log.d(Constants.TAG_MONITOR, "onRouterConfigFileNoExist: path=" + url);
    }
}
