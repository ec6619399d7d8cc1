package cn.com.cyvonex.libs.hybooster.filemanager;

import android.util.Log;

public final class DefaultReleaseInnerMonitor implements ReleaseInnerMonitor {
    @Override
    public void onReleaseAssetsError(String path) {
        Log.d("hybooster_monitor", "releaseAssetsError: path=" + path);
    }

    @Override
    public void onUnZipFileError(String path) {
        Log.d("hybooster_monitor", "onUnZipFileError: path=" + path);
    }

    @Override
    public void onRouterConfigFileNoExist(String path) {
        Log.e("hybooster", "onRouterConfigFileNoExist: path=" + path);
    }
}
