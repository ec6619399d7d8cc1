/*
 * Holds one module's routing map from origin URL to target, with its version and base URLs.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import java.util.HashMap;
import java.util.Map;

public final class RouterTable {
    String baseUrl;
    String baseStaticUrl;
    public String version;
    public String tableName;
    public Map<String, String> items;

    RouterTable(String tableName) {
        this.tableName = tableName;
        items = new HashMap<>();
    }

    void putItem(String originUrl, String targetUrl) {
        items.put(originUrl, targetUrl);
    }

    /**
     * True when baseUrl occurs anywhere within url, not only as a prefix.
     */
    public boolean isMatch(String url) {
        return url.contains(baseUrl);
    }

    public String matcher(String url) {
        return items.get(url);
    }
}
