/*
 * One callback per kind of failure, each given the url concerned; the MD5 error also gets the
 * checksum.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

/**
 * errors of DownloadService
 */
public interface DownloadAndReleaseMonitor {
    void onDownloadError(String url);

    void onBsPathError(String url);

    void onMD5CheckError(String url, String md5);

    void onUnZipFileError(String url);

    void onRouterConfigFileNoExist(String url);
}
