/*
 * Logs failures from releasing a package bundled in the app's assets and takes no other action.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.util.Log;

import cn.com.cyvonex.libs.hybooster.Constants;

public final class DefaultReleaseInnerMonitor implements ReleaseInnerMonitor {
    @Override
    public void onReleaseAssetsError(String path) {
        Log.d(Constants.TAG_MONITOR, "releaseAssetsError: path=" + path);
    }

    @Override
    public void onUnZipFileError(String path) {
        Log.d(Constants.TAG_MONITOR, "onUnZipFileError: path=" + path);
    }

    @Override
    public void onRouterConfigFileNoExist(String path) {
        // Unlike the other two callbacks, this one logs at error level under the general tag
        // instead of the monitor tag.
        Log.e(Constants.TAG, "onRouterConfigFileNoExist: path=" + path);
    }
}
