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
     * @param url       the page's url
     * @param missCount resources taken from the network
     * @param hitCount  resources served from local files
     */
    void onResourceCountTrack(String url, int missCount, int hitCount);
}
