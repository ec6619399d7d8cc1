/*
 * Turns a module's JSON routing description into a RouterTable, registers it with HyBooster and
 * queues its persistence through DaoCenter. parseRouterTable reads the whole file and trims the
 * base URL. It then maps page URLs and asset URLs to local paths beside the JSON file, using
 * getLocalPre to find that directory. A failure before the table is built is caught and logged,
 * and then nothing is registered.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.text.TextUtils;

import cn.com.cyvonex.libs.hybooster.Constants;
import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.Utils;

import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class UrlMapping {

    public static void parseRouterTable(String moduleName, String moduleVersion, String path) {
        File jsonFile = new File(path);
        // A missing file is ignored without logging.
        if (!jsonFile.exists()) {
            return;
        }
        try {
            FileReader fileReader = new FileReader(path);
            StringBuilder builder = new StringBuilder();
            char[] chars = new char[2048];
            while (true) {
                int len = fileReader.read(chars);
                if (len != -1) {
                    builder.append(chars, 0, len);
                    continue;
                }
                break;
            }
            fileReader.close();
            String json = builder.toString();
            JSONObject object = new JSONObject(json);
            String baseUrl = object.optString(Constants.JSON_KEY_BASE_URL);
            String staticBaseUrl = object.optString(Constants.JSON_KEY_CDN_URL);
            String localFolderName = object.optString(Constants.JSON_KEY_LOCAL_FOLDER_NAME);
            // Only one trailing slash is removed; page keys are appended directly, so a base of
            // "B/" and online "/a" give "B/a" rather than "B//a".
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            JSONObject page = object.optJSONObject(Constants.JSON_KEY_PAGE);
            Map<String, String> items = new HashMap<>();
            //page
            if (page != null) {
                for (Iterator<String> it = page.keys(); it.hasNext(); ) {
                    String next = it.next();
                    JSONObject val = page.optJSONObject(next);
                    //load online url
                    if (val != null) {
                        String online = val.optString(Constants.JSON_KEY_ONLINE);
                        String local = val.optString(Constants.JSON_KEY_LOCAL);
                        String page_name = val.optString(Constants.JSON_KEY_PAGE_NAME);
                        String key;
                        String value;
                        // When Utils.isHtml accepts online, the key is its directory, e.g.
                        // "/a/index.html" gives key "/a"; otherwise online is taken as the
                        // directory, and the page name, or DEFAULT_HTML_NAME when empty, is
                        // appended to form the value.
                        if (Utils.isHtml(online)) {
                            key = online.substring(0, online.lastIndexOf("/"));
                            value = online;
                        } else {
                            key = online;
                            value = online + "/" + (TextUtils.isEmpty(page_name) ? Constants.DEFAULT_HTML_NAME : page_name);
                        }
                        // Each page yields two entries: the directory URL maps to the page name,
                        // and the full page URL maps to the local file, which is the JSON file's
                        // directory followed by local.
                        items.put(baseUrl + key, TextUtils.isEmpty(page_name) ? Constants.DEFAULT_HTML_NAME : page_name);
                        String localPath = getLocalPre(path) + local;
                        items.put(baseUrl + value, localPath);
                    }
                }
            }
            // assets
            JSONObject assets = object.optJSONObject(Constants.JSON_KEY_ASSETS);
            if (assets != null) {
                for (Iterator<String> it = assets.keys(); it.hasNext(); ) {
                    String next = it.next();
                    String val = assets.optString(next);
                    // The leading slash is added once and then kept across iterations; an empty
                    // folder name stays empty.
                    if (!TextUtils.isEmpty(localFolderName)) {
                        if (!localFolderName.startsWith("/")) {
                            localFolderName = "/" + localFolderName;
                        }
                    }
                    String contractBaseUrl;
                    // An empty localFolderName matches every asset name, and replacing an empty
                    // string leaves baseUrl unchanged; a non-empty matched name has every
                    // occurrence removed from baseUrl.
                    if (next.startsWith(localFolderName)) {
                        contractBaseUrl = baseUrl.replace(localFolderName, "");
                    } else {
                        contractBaseUrl = baseUrl;
                    }
                    // Names containing "../" are resolved against the base as a URL, so with base
                    // ".../app/" the name "../img/x.png" becomes ".../img/x.png"; a failure here
                    // skips only this asset.
                    if (next.contains("../")) {
                        try {
                            if (!contractBaseUrl.endsWith("/")) {
                                contractBaseUrl += "/";
                            }
                            if (next.startsWith("/")) {
                                next = next.substring(1, next.length());
                            }
                            URL url = new URL(contractBaseUrl);
                            String key = new URL(url, next).toString();
                            // The value joins the local file path and the asset's static URL with
                            // a comma.
                            String localPath = getLocalPre(path) +
                                    (next.startsWith("/") ? next : "/" + next)
                                    + "," + staticBaseUrl + val;
                            items.put(key, localPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A trailing slash of the base is dropped before appending, e.g. base "B/"
                        // and "/x.png" give "B/x.png".
                        String key = contractBaseUrl.endsWith("/") ?
                                contractBaseUrl.substring(0, contractBaseUrl.length() - 1)
                                : contractBaseUrl;
                        key = key + next;
                        String localPath = getLocalPre(path)
                                + next
                                + "," + staticBaseUrl + val;
                        items.put(key, localPath);
                    }
                }
            }
            RouterTable table = new RouterTable(moduleName);
            table.version = moduleVersion;
            table.baseUrl = baseUrl;
            table.baseStaticUrl = staticBaseUrl;
            table.items.putAll(items);
            HyBooster.INSTANCE.addRouterTable(table);
            // Requires DaoCenter.init to have run; the database write happens later on DaoCenter's
            // executor.
            DaoCenter.getInstance().update(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getLocalPre(String path) {
        // Returns the part of path before its last "/", e.g. "/d/m/router.json" gives "/d/m"; a
        // path with no "/" makes substring throw, which parseRouterTable catches.
        int idx = path.lastIndexOf("/");
        return path.substring(0, idx);
    }

}
