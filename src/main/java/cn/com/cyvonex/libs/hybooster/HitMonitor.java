package cn.com.cyvonex.libs.hybooster;

/**
 * told of each resource served from a local file (hit) or left to the network (miss)
 */
public interface HitMonitor {
    void onHit(String url, String localFilePath);

    void onMiss(String url);
}
