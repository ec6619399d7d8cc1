/*
 * One callback per kind of failure, each given the path concerned.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

/**
 * errors of ReleaseService
 */
public interface ReleaseInnerMonitor {
    void onReleaseAssetsError(String path);

    void onUnZipFileError(String path);

    void onRouterConfigFileNoExist(String path);
}
