package cn.com.cyvonex.libs.hybooster.filemanager;

/**
 * analytics of downloads and of the resources a page served locally
 */
public interface TrackListener {
    /**
     * @param flag "FULL" or "PATCH"
     */
    void onDownloadTrack(DownloadEntry entry, int code, String message, long time, String flag);

    /**
     * @param moduleName the page's url
     * @param count      resources taken from the network
     * @param total      resources served from local files
     */
    void onResourceCountTrack(String moduleName, int count, int total);
}
