// Stands in for the log servers of nymph: the APM trace id (api/app/get), the APM log upload (api/app/put) and the business upload (topics/na).
package com.cyvonex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {"code","msg"[,"info"]}. A trace id is handed out per api/app/get with the device headers
 * it came with; api/app/put takes files only under a trace id handed out. Each uploaded part is kept.
 */
class Logs {
    private static final String[] DEVICE = {"serviceId", "appVer", "hwId", "osCat", "osVer", "guid", "userIp"};
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> traces = new HashMap<>();
    private final List<JsonObject> uploads = new ArrayList<>();

    synchronized List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        Headers h = ex.getRequestHeaders();
        String traceId = h.getFirst("traceId");
        JsonObject resp = new JsonObject();
        int status = 200;
        if (call.equals("GET /api/app/get")) {
            JsonObject device = new JsonObject();
            for (String name : DEVICE) {
                device.addProperty(name, h.getFirst(name));
            }
            String id = "trace-" + (traces.size() + 1);
            traces.put(id, device);
            resp.addProperty("info", id);
        } else if (call.equals("POST /api/app/put") && traces.containsKey(traceId) || call.equals("POST /topics/na")) {
            for (JsonObject part : parts(ex)) {
                part.addProperty("path", call.substring(6));
                if (traceId != null) {
                    part.addProperty("traceId", traceId);
                    part.addProperty("userId", h.getFirst("userId"));
                    part.add("device", traces.get(traceId));
                }
                uploads.add(part);
            }
        } else {
            status = call.equals("POST /api/app/put") ? 400 : 404;
        }
        resp.addProperty("code", status);
        resp.addProperty("msg", status == 200 ? "OK" : status == 400 ? "unknown traceId" : "not found");
        StubServer.send(ex, status, "application/json; charset=UTF-8", gson.toJson(resp).getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body, each {"name","fileName","content"}. */
    private static List<JsonObject> parts(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        List<JsonObject> parts = new ArrayList<>();
        for (String part : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int body = part.indexOf("\r\n\r\n");
            if (body < 0) {
                continue;
            }
            String head = part.substring(0, body);
            JsonObject o = new JsonObject();
            o.addProperty("name", attr(head, "name"));
            o.addProperty("fileName", attr(head, "filename"));
            byte[] content = part.substring(body + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            o.addProperty("content", new String(content, StandardCharsets.UTF_8));
            parts.add(o);
        }
        return parts;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
