// Stands in for the app server's accounts: users, tokens, SMS codes (written to the log instead of sent) and image captchas.
package com.cyvonex.stubserver;

import com.cyvonex.stubserver.StubServer.ApiError;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Users sign in with a phone and an SMS code, or with e-mail, password and an image captcha. */
class Accounts {
    /** Serialised as the app's AccountResp: {"id","name","email","cellphone"}. */
    static class User {
        final long id;
        String name;
        String email = "";
        String cellphone = "";
        transient String password;

        User(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Random random = new Random();
    private long nextId = 1;
    final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** phone -> the code not used yet; sent keeps the last code sent to each phone. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sent = new HashMap<>();
    /** captcha key -> the text drawn in its image */
    private final Map<String, String> captchas = new HashMap<>();

    User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Makes a code for the phone; the log line is what the SMS would say. */
    void sendCode(String phone) {
        if (phone.trim().isEmpty()) {
            throw new ApiError(400, "2000", "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        sent.put(phone, code);
        StubServer.LOG.info("SMS to " + phone + ": 验证码 " + code);
    }

    String lastCode(String phone) {
        return sent.get(phone);
    }

    /** A code works once, for the phone it was sent to. */
    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new ApiError(400, "2001", "验证码错误");
        }
        codes.remove(phone);
    }

    /** Logs in the phone's user, registering a new phone first (with the name given, if any). */
    String phoneLogin(String name, String phone, String code) {
        useCode(phone, code);
        User user = byPhone.get(phone);
        if (user == null) {
            user = new User(nextId++, !name.trim().isEmpty() ? name : "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            user.cellphone = phone;
            byPhone.put(phone, user);
        }
        return newToken(user);
    }

    /** Binds a phone to a user who has none; 2013 when the user or the phone is already bound. */
    void bind(User user, String phone, String code) {
        if (!user.cellphone.isEmpty() || byPhone.containsKey(phone)) {
            throw new ApiError(400, "2013", "该账号已经绑定过手机");
        }
        useCode(phone, code);
        user.cellphone = phone;
        byPhone.put(phone, user);
    }

    JsonObject newCaptcha() {
        String chars = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        String key = UUID.randomUUID().toString();
        captchas.put(key, text.toString());
        StubServer.LOG.info("captcha " + key + ": " + text);
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='120' height='40'><rect width='120' height='40'"
                + " fill='#e0e0e0'/><text x='16' y='28' font-size='24' fill='#202020'>" + text + "</text></svg>";
        JsonObject resp = new JsonObject();
        resp.addProperty("key", key);
        resp.addProperty("image", "data:image/svg+xml;base64,"
                + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8)));
        return resp;
    }

    String captchaText(String key) {
        return captchas.get(key);
    }

    boolean captchaMatches(String key, String answer) {
        return answer.equalsIgnoreCase(captchas.get(key));
    }

    /** E-mail login after a solved captcha; the first login registers the e-mail with its password. */
    String login(String email, String password, String key, String captcha) {
        if (!captchaMatches(key, captcha)) {
            throw new ApiError(400, "2002", "图形验证码错误");
        }
        captchas.remove(key);
        if (email.trim().isEmpty() || password.isEmpty()) {
            throw new ApiError(400, "2004", "请输入邮箱和密码");
        }
        User user = byEmail.get(email);
        if (user == null) {
            user = new User(nextId++, email.split("@")[0]);
            user.email = email;
            user.password = password;
            byEmail.put(email, user);
        } else if (!password.equals(user.password)) {
            throw new ApiError(400, "2003", "密码错误");
        }
        return newToken(user);
    }

    void logout(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }
}
