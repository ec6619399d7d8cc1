// Stands in for the HyBooster package host: the full zips and bsdiff patches that DownloadEntry.fileUrl names, under /hybooster/.
package com.cyvonex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Files by name at /hybooster/NAME: 200 with the whole file, 206 from N for a "Range: bytes=N-", 404 when unknown. */
class Packages {
    static final String PATH = "/hybooster/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> fetches = new HashMap<>();

    synchronized void put(String name, byte[] data) {
        files.put(name, data.clone());
    }

    synchronized int fetches(String name) {
        Integer n = fetches.get(name);
        return n == null ? 0 : n;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PATH.length());
        byte[] data = files.get(name);
        if (data == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        fetches.put(name, fetches(name) + 1);
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        int from = m.matches() ? Integer.parseInt(m.group(1)) : -1;
        if (from < 0 || from >= data.length) {
            StubServer.send(ex, 200, "application/zip", data);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        StubServer.send(ex, 206, "application/zip", Arrays.copyOfRange(data, from, data.length));
    }
}
