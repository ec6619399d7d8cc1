/*
 * Maps a file extension to a MIME type. It checks a fixed table of common web, image, font and
 * media types first and falls back to the platform's MimeTypeMap for any other extension.
 */
package cn.com.cyvonex.libs.hybooster;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME type of a file extension, for the files served from the local packages
 */
public class MImeUtils {
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("xml", "text/xml");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("ttf", "font/ttf");
        MIME_TYPES.put("otf", "font/otf");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
    }

    public static String guessMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // Lowercasing with Locale.ROOT makes "JPG" match "jpg" whatever the device locale, giving
        // "image/jpeg"; a null or empty extension already returned null above.
        String mime = MIME_TYPES.get(extension.toLowerCase(Locale.ROOT));
        // The platform map is asked only on a table miss, and it gets the extension exactly as
        // passed.
        return mime != null ? mime : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
