package cn.com.cyvonex.libs.hybooster;

import cn.com.cyvonex.libs.hybooster.apm.WebViewPerformance;

/**
 * receives one page-load measurement of a HyBoosterWebViewClient
 */
public interface SpeedMonitor {
    void onEnd(WebViewPerformance performance);
}
