// Stands in for the app's server (VKRoomService's REST API, the H5 person pages and the classroom page): an in-memory replacement.
package com.cyvonex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server on a loopback port. Every path under /api/v1/medici/ answers JSON; errors are non-2xx
 * with {"code","message"}. /hybooster/ is {@link Packages}, /api/app/ and /topics/ are {@link Logs}.
 * Other paths are the H5 pages (see {@link Pages}). Requests are handled one
 * at a time on the server's own thread.
 */
public class StubServer {
    static final Logger LOG = Logger.getLogger("stubserver");
    static final String API = "/api/v1/medici/";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Accounts accounts = new Accounts();
    final Rooms rooms = new Rooms();
    private final Packages packages = new Packages();
    private final Logs logs = new Logs();
    private final HttpServer http;
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> ads = new ArrayList<>();
    private final JsonObject version = new JsonObject();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.createContext(Packages.PATH, packages::handle);
        http.createContext("/api/app/", logs::handle);
        http.createContext("/topics/", logs::handle);
        setVersion("1.0.0", "", "optional", null);
        JsonObject ad = new JsonObject();
        ad.addProperty("position", "home");
        ad.addProperty("title", "机构信息");
        ad.addProperty("imageUrl", "");
        ad.addProperty("linkUrl", "/rubikcube-weline/person/organ");
        ads.add(ad);
    }

    /** java -cp ... com.cyvonex.stubserver.StubServer [port, default 8080] [newest version name] */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            server.setVersion(args[1], "", "optional", null);
        }
        LOG.info("listening on " + server.url() + " (app: -Dvkroom.stage.host=" + server.url() + ", env stage)");
    }

    /** Starts on 127.0.0.1:port; port 0 takes a free one (see {@link #getPort()}). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for -Dvkroom.stage.host. */
    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The last verification code sent to this phone (what the SMS would carry), or null. */
    public synchronized String lastCode(String cellphone) {
        return accounts.lastCode(cellphone);
    }

    /** The text drawn in the image of the captcha with this key (account/captcha), or null. */
    public synchronized String captchaText(String key) {
        return accounts.captchaText(key);
    }

    /** The newest version the server holds; a null url means this server's /download page. */
    public synchronized void setVersion(String name, String notes, String strategy, String url) {
        version.addProperty("name", name);
        version.addProperty("notes", notes);
        version.addProperty("strategy", strategy);
        version.addProperty("url", url);
    }

    /** Feedback received so far, each {"content","contact","userId"}. */
    public synchronized List<JsonObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** Serves data at /hybooster/NAME, a HyBooster package or patch (see {@link Packages}). */
    public void putPackage(String name, byte[] data) {
        packages.put(name, data);
    }

    /** How many times /hybooster/NAME was fetched. */
    public int packageFetches(String name) {
        return packages.fetches(name);
    }

    /**
     * The parts uploaded to api/app/put and topics/na so far, each {"path","name","fileName","content"}, with
     * "traceId", "userId" and the trace's "device" headers for api/app/put.
     */
    public List<JsonObject> getLogs() {
        return logs.uploads();
    }

    synchronized JsonObject getVersion() {
        return version;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Call c = new Call(ex);
        int status = 200;
        String type = "application/json; charset=UTF-8";
        String out;
        try {
            if (c.path.startsWith(API)) {
                out = gson.toJson(api(c));
            } else {
                out = Pages.page(this, c);
                type = "text/html; charset=UTF-8";
            }
        } catch (ApiError e) {
            status = e.status;
            out = gson.toJson(error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            out = gson.toJson(error("1001", "请求格式错误"));
        }
        LOG.info(ex.getRequestMethod() + " " + c.path + " -> " + status);
        send(ex, status, type, out.getBytes(StandardCharsets.UTF_8));
    }

    private Object api(Call c) {
        Matcher m;
        if (c.is("POST", "account/captcha")) {
            return accounts.newCaptcha();
        } else if (c.is("POST", "account/verify")) {
            return verity(accounts.captchaMatches(c.str("key"), c.str("captcha")));
        } else if (c.is("POST", "account/login")) {
            return token(accounts.login(c.str("email"), c.str("password"), c.str("key"), c.str("captcha")));
        } else if (c.is("DELETE", "account/logout")) {
            accounts.logout(c.token);
            return message("ok");
        } else if (c.is("GET", "account/me")) {
            return gson.toJsonTree(c.user());
        } else if (c.is("POST", "account/phone/captcha")) {
            accounts.sendCode(c.str("cellphoneNumber"));
            return message("ok");
        } else if (c.is("POST", "account/phone/login")) {
            return token(accounts.phoneLogin(c.str("name"), c.str("cellphoneNumber"), c.str("verifyCode")));
        } else if ((m = c.match("GET", "account/phone/([^/]+)")) != null) {
            return verity(accounts.byPhone.containsKey(m.group(1)));
        } else if ((m = c.match("POST", "vroom/type/(\\d+)/vroom/book")) != null) {
            JsonObject resp = new JsonObject();
            resp.addProperty("vroomSid", rooms.book(type(m), c.user(), c.body).vroomSid);
            return resp;
        } else if ((m = c.match("GET", "vroom/type/(\\d+)/user/vrooms")) != null) {
            return rooms.list(type(m), c.user(), null);
        } else if ((m = c.match("GET", "vroom/type/(\\d+)/user/today/vrooms")) != null) {
            String start = c.query.get("startTime");
            long day = start == null || start.isEmpty() ? System.currentTimeMillis() : Long.parseLong(start);
            return rooms.list(type(m), c.user(), day);
        } else if ((m = c.match("GET", "vroom/type/(\\d+)/vroom/([^/]+)(/detail)?")) != null) {
            c.guestOrUser();
            return rooms.json(rooms.get(type(m), m.group(2)));
        } else if ((m = c.match("PUT", "vroom/type/(\\d+)/vroom/([^/]+)")) != null) {
            rooms.modify(rooms.get(type(m), m.group(2)), c.user(), c.body);
            return message("ok");
        } else if ((m = c.match("POST", "vroom/type/(\\d+)/vroom/([^/]+)/join")) != null) {
            Rooms.Room room = rooms.join(rooms.get(type(m), m.group(2)), c.guestOrUser());
            JsonObject data = new JsonObject();
            data.addProperty("mobileUrl", c.base() + "/classroom?type=" + room.type + "&vroomSid=" + room.vroomSid);
            JsonObject resp = message("ok");
            resp.add("data", data);
            return resp;
        } else if ((m = c.match("DELETE", "vroom/type/(\\d+)/vroom/([^/]+)/cancel")) != null) {
            rooms.cancel(rooms.get(type(m), m.group(2)), c.user());
            return message("ok");
        } else if (c.is("GET", "user/phone")) {
            return verity(c.user().cellphone.isEmpty());
        } else if (c.is("POST", "user/phone")) {
            accounts.bind(c.user(), c.str("cellphoneNumber"), c.str("verifyCode"));
            return verity(true);
        } else if (c.is("PUT", "user")) {
            Accounts.User user = c.user();
            if (c.str("name").trim().isEmpty()) {
                throw new ApiError(400, "1002", "请输入名字");
            }
            user.name = c.str("name");
            return message("ok");
        } else if (c.is("POST", "information/feedback")) {
            Accounts.User user = c.user();
            if (c.str("content").trim().isEmpty() || c.str("contact").trim().isEmpty()) {
                throw new ApiError(400, "1003", "请输入反馈内容和联系方式");
            }
            JsonObject item = new JsonObject();
            item.addProperty("content", c.str("content"));
            item.addProperty("contact", c.str("contact"));
            item.addProperty("userId", user.id);
            feedback.add(item);
            return message("ok");
        } else if (c.is("POST", "information/version")) {
            JsonObject data = version.deepCopy();
            if (data.get("url").isJsonNull()) {
                data.addProperty("url", c.base() + "/download");
            }
            JsonObject resp = message("ok");
            resp.addProperty("code", 0);
            resp.add("data", data);
            return resp;
        } else if (c.is("POST", "information/adzone")) {
            c.user();
            JsonArray list = new JsonArray();
            for (JsonObject ad : ads) {
                if (c.str("position").isEmpty() || c.str("position").equals(ad.get("position").getAsString())) {
                    JsonObject item = ad.deepCopy();
                    item.addProperty("linkUrl", c.base() + ad.get("linkUrl").getAsString());
                    list.add(item);
                }
            }
            JsonObject resp = message("ok");
            resp.add("data", list);
            return resp;
        }
        throw new ApiError(404, "404", "接口不存在");
    }

    private static int type(Matcher m) {
        return Integer.parseInt(m.group(1));
    }

    static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = message(message);
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject verity(boolean data) {
        JsonObject o = message("ok");
        o.addProperty("data", data);
        return o;
    }

    private static JsonObject token(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    /** A refused request: HTTP status plus the app's {"code","message"}. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: method, path (without the API prefix for API calls), query, JSON body, token. */
    class Call {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        final String token;
        final String host;

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            // the raw target, so that a doubled slash ("host/" + "/path") is not read as an authority
            String[] target = ex.getRequestURI().toString().split("#")[0].split("\\?", 2);
            path = target[0].replaceAll("/{2,}", "/");
            for (String pair : target.length < 2 ? new String[0] : target[1].split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonObject parsed = null;
            try {
                JsonElement e = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonElement.class);
                parsed = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException ignored) {
                // not JSON: treated as an empty body
            }
            body = parsed != null ? parsed : new JsonObject();
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String found = null;
            for (String part : cookie == null ? new String[0] : cookie.split(";")) {
                if (part.trim().startsWith("token=")) {
                    found = part.trim().substring(6);
                }
            }
            token = found;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + getPort();
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(API + p);
        }

        Matcher match(String m, String regex) {
            if (!method.equals(m)) {
                return null;
            }
            Matcher matcher = Pattern.compile(Pattern.quote(API) + regex).matcher(path);
            return matcher.matches() ? matcher : null;
        }

        String str(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        /** The user of the cookie token; code 3004 when the token is unknown. */
        Accounts.User user() {
            Accounts.User user = accounts.byToken(token);
            if (user == null) {
                throw new ApiError(401, "3004", "登录已失效，请重新登录");
            }
            return user;
        }

        /** Null for a guest, who sends no token (the login screen's join tab); else as {@link #user()}. */
        Accounts.User guestOrUser() {
            return token == null || token.isEmpty() ? null : user();
        }

        /** The signed-in user or null, for pages. */
        Accounts.User userOrNull() {
            return accounts.byToken(token);
        }

        /** "http://host:port" as the client reached this server. */
        String base() {
            return "http://" + host;
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
