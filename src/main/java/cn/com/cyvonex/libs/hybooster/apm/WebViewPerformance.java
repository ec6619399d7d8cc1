package cn.com.cyvonex.libs.hybooster.apm;

/**
 * one page load's timings (ms); those from window.performance.timing are set one by one (byJs)
 */
public class WebViewPerformance {
    public String url;
    public double pageLoadTime = -1;
    public double domInteractiveTime = -1;
    public double domContentLoadTime = -1;
    public double domCompleteTime = -1;
    public double pageDownloadTime = -1;
    public boolean localFlag;
    public boolean byJs;

    /**
     * @return true once every timing of this load is set
     */
    public boolean isValid() {
        if (!byJs) {
            return pageLoadTime >= 0;
        }
        return pageLoadTime >= 0 && domInteractiveTime >= 0 && domContentLoadTime >= 0
                && domCompleteTime >= 0 && pageDownloadTime >= 0;
    }
}
