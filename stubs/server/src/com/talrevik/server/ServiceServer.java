/*
 * Stands in for the SDK's game service (accounts, gifts, payments), which can't be had here.
 * A small working replacement on the JDK's HTTP server, on 127.0.0.1:18080. Registered apps,
 * gift events and notifications come from one JSON file (System property "service.data",
 * default stubs/server/data.json); accounts, gifts and orders are kept in memory. No mail goes
 * out: reset codes are printed to the log. /site and /site/share.png are a plain page and a
 * plain image for the website and share links that the data file names.
 */
package com.talrevik.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ServiceServer implements HttpHandler {
    static final String SERVER_KEY = "talrevik.server";
    static final String HANDLER_KEY = "talrevik.server.handler";
    static final int PORT = 18080;

    /** Error codes: 1 app, 2 token, 3 input, 4 already done / taken, 5 wrong or not found. */
    static final int E_APP = 1, E_TOKEN = 2, E_INPUT = 3, E_TAKEN = 4, E_WRONG = 5;

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /** Starts the service unless it runs; the handler (all state) is kept across stop/start. */
    public static void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(SERVER_KEY) instanceof HttpServer) {
                return;
            }
            Object handler = props.get(HANDLER_KEY);
            if (!(handler instanceof HttpHandler)) {
                handler = new ServiceServer(System.getProperty("service.data", "stubs/server/data.json"));
                props.put(HANDLER_KEY, handler);
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/", (HttpHandler) handler);
                ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "service-replacement");
                    t.setDaemon(true);
                    return t;
                });
                server.setExecutor(pool);
                // Started from a daemon thread, so the server's dispatcher thread is a daemon too.
                pool.submit(server::start).get();
                props.put(SERVER_KEY, server);
            } catch (IOException | InterruptedException | ExecutionException e) {
                throw new IllegalStateException("service replacement cannot start", e);
            }
        }
    }

    /** Stops the service; its state stays for the next start(). */
    public static void stop() {
        Properties props = System.getProperties();
        synchronized (props) {
            Object server = props.remove(SERVER_KEY);
            if (server instanceof HttpServer) {
                ((HttpServer) server).stop(0);
                ((ExecutorService) ((HttpServer) server).getExecutor()).shutdown();
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("service replacement listening on http://127.0.0.1:" + PORT);
        new CountDownLatch(1).await();
    }

    /** A request that is answered with an error. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Account {
        String userId, token, showName, email = "", password, deviceToken;
        int bindStatus;
        Map<String, String> ext;
        int likes;
        boolean shareClaimed;
        Set<Integer> likeClaimed = new HashSet<>(), inviteClaimed = new HashSet<>();
        Set<String> friends = new LinkedHashSet<>();
        List<Map<String, String>> orders = new ArrayList<>();
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final JsonObject data;
    int nextUserId = 10001;
    final Map<String, Account> users = new HashMap<>();
    final Map<String, Account> byEmail = new HashMap<>(), byDevice = new HashMap<>(), byThird = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> orderIds = new HashSet<>();

    ServiceServer(String dataFile) {
        try {
            data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8),
                    JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read service data " + dataFile, e);
        }
    }

    static void log(String line) {
        System.out.println("[service] " + line);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            // Every web payment is sent straight to the failure page, so no order can be paid here
            // through the web; only /pay/googleplay records an order.
            if (path.equals("/pay/web")) {
                ex.getResponseHeaders().set("Location", "/pay/fail");
                ex.sendResponseHeaders(302, -1);
            } else if (path.equals("/pay/fail")) {
                html(ex, "Payment failed", "<p>Payment failed: the order was not paid.</p>");
            } else if (path.equals("/order/list")) {
                orderList(ex, p);
            } else if (path.equals("/site")) {
                html(ex, "Website", "<p>The game's website.</p>");
            } else if (path.equals("/site/share.png")) {
                BufferedImage image = new BufferedImage(240, 128, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(new Color(0x43A047));
                graphics.fillRect(0, 0, 240, 128);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            } else {
                JsonObject r;
                int status = 200;
                try {
                    r = answer(path, p);
                } catch (Fail f) {
                    r = new JsonObject();
                    r.addProperty("errorCode", f.code);
                    r.addProperty("errorMessage", f.getMessage());
                    status = f.code == 404 ? 404 : 200;
                }
                send(ex, status, "application/json; charset=utf-8", gson.toJson(r));
            }
        } finally {
            ex.close();
        }
    }

    JsonObject answer(String path, Map<String, String> p) {
        JsonObject r = ok();
        Account u;
        switch (path) {
            case "/user/init": {
                JsonObject app = app(p);
                if (!str(app, "appkey").equals(p.getOrDefault("appkey", ""))) {
                    throw new Fail(E_APP, "invalid appid or appkey");
                }
                return merge(r, app.getAsJsonObject("initParams"));
            }
            case "/user/quickreg": {
                app(p);
                String device = need(p, "deviceId");
                u = byDevice.get(device);
                if (u == null) {
                    u = newAccount(0);
                    u.showName = "Guest" + u.userId;
                    byDevice.put(device, u);
                    log("quickreg user=" + u.userId + " deviceId=" + device);
                }
                return user(r, u);
            }
            case "/user/reg": {
                app(p);
                String email = checkEmail(p), password = checkPassword(p, "password");
                u = newAccount(2);
                setEmail(u, email, password);
                log("reg user=" + u.userId + " email=" + email);
                return user(r, u);
            }
            case "/user/login":
                app(p);
                u = byEmail.get(p.getOrDefault("email", ""));
                if (u == null || !p.getOrDefault("password", "").equals(u.password)) {
                    throw new Fail(E_WRONG, "wrong email or password");
                }
                return user(r, u);
            case "/user/quicklogin":
                return user(r, login(p));
            case "/user/thirdpartyreg": {
                app(p);
                String channel = need(p, "channel"), third = need(p, "thirdUserId");
                u = byThird.get(channel + "\n" + third);
                if (u == null) {
                    u = newAccount(1);
                    String nick = p.getOrDefault("nickName", "");
                    u.showName = nick.isEmpty() ? channel + "_" + third : nick;
                    byThird.put(channel + "\n" + third, u);
                    log("thirdpartyreg user=" + u.userId + " channel=" + channel + " thirdUserId=" + third);
                }
                return user(r, u);
            }
            case "/user/bind": {
                u = login(p);
                if (u.bindStatus == 2) {
                    throw new Fail(E_TAKEN, "account already bound to an email");
                }
                String email = checkEmail(p), password = checkPassword(p, "password");
                u.bindStatus = 2;
                setEmail(u, email, password);
                log("bind user=" + u.userId + " email=" + email);
                return user(r, u);
            }
            case "/user/bindthirdparty": {
                u = login(p);
                String channel = need(p, "channel"), third = need(p, "thirdUserId");
                Account other = byThird.get(channel + "\n" + third);
                if (other != null && other != u) {
                    throw new Fail(E_TAKEN, "third-party account is linked to another user");
                }
                byThird.put(channel + "\n" + third, u);
                if (u.bindStatus == 0) {
                    u.bindStatus = 1;
                }
                log("bindthirdparty user=" + u.userId + " channel=" + channel + " thirdUserId=" + third);
                return user(r, u);
            }
            case "/user/mofpwd": {
                u = login(p);
                if (u.password == null || !u.password.equals(p.getOrDefault("oldPassword", ""))) {
                    throw new Fail(E_WRONG, "old password is wrong");
                }
                u.password = checkPassword(p, "newPassword");
                log("mofpwd user=" + u.userId);
                return r;
            }
            case "/user/sendcode": {
                app(p);
                String email = p.getOrDefault("email", "");
                if (!byEmail.containsKey(email)) {
                    throw new Fail(E_WRONG, "email not registered");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                log("reset code for " + email + ": " + code);
                return r;
            }
            case "/user/confirmcode":
                app(p);
                checkCode(p);
                return r;
            case "/user/resetpwd": {
                app(p);
                checkCode(p);
                String email = p.get("email");
                byEmail.get(email).password = checkPassword(p, "password");
                codes.remove(email);
                log("resetpwd user=" + byEmail.get(email).userId + " email=" + email);
                return r;
            }
            case "/user/devicetokenreg":
                u = login(p);
                u.deviceToken = p.getOrDefault("deviceToken", "");
                log("devicetokenreg user=" + u.userId + " deviceToken=" + u.deviceToken);
                return r;
            case "/user/extdata": {
                u = login(p);
                u.ext = new LinkedHashMap<>();
                StringBuilder line = new StringBuilder("extdata user=" + u.userId);
                for (String k : new String[] {"roleId", "roleName", "zoneId", "zoneName", "roleLevel"}) {
                    u.ext.put(k, p.getOrDefault(k, ""));
                    line.append(' ').append(k).append('=').append(u.ext.get(k));
                }
                log(line.toString());
                return r;
            }
            case "/user/localnotificationbyid": {
                app(p);
                JsonArray list = notifications("id", p.get("id"));
                if (list.size() == 0) {
                    throw new Fail(E_WRONG, "notification not found");
                }
                return merge(r, list.get(0).getAsJsonObject());
            }
            case "/user/localnotificationbytype":
                app(p);
                r.add("list", notifications("type", p.get("type")));
                return r;
            case "/fbevent/init": {
                u = login(p);
                boolean enabled = false;
                for (String name : new String[] {"likeEvent", "shareEvent", "inviteEvent"}) {
                    enabled |= event(name).get("enabled").getAsInt() == 1;
                }
                r.addProperty("enabled", enabled ? 1 : 0);
                r.addProperty("isNew", likeNew(u) + shareNew(u) + inviteNew(u) > 0 ? 1 : 0);
                return r;
            }
            case "/fbevent/list": {
                u = login(p);
                JsonObject like = event("likeEvent"), share = event("shareEvent"), invite = event("inviteEvent");
                JsonObject l = new JsonObject();
                copy(l, like, "enabled", "help", "appUrl");
                l.addProperty("isNew", likeNew(u));
                l.addProperty("likes", u.likes);
                l.add("list", items(like, u.likes, u.likeClaimed));
                JsonObject s = new JsonObject();
                copy(s, share, "enabled", "help", "eventImageUrl", "share");
                s.addProperty("isNew", shareNew(u));
                s.addProperty("status", u.shareClaimed ? 2 : 0);
                JsonObject i = new JsonObject();
                copy(i, invite, "enabled", "help", "inviteTitle", "inviteContent", "inviteMaxNum");
                i.addProperty("isNew", inviteNew(u));
                i.addProperty("inviteCurNum", u.friends.size());
                i.add("list", items(invite, u.friends.size(), u.inviteClaimed));
                r.add("likeEvent", l);
                r.add("shareEvent", s);
                r.add("inviteEvent", i);
                return r;
            }
            case "/fbevent/like":
                u = login(p);
                // Nothing here asks Facebook whether the player liked anything: each call adds one
                // like, so repeated calls keep raising the count and can unlock more like awards.
                u.likes++;
                log("like user=" + u.userId + " likes=" + u.likes);
                r.addProperty("likes", u.likes);
                r.add("list", items(event("likeEvent"), u.likes, u.likeClaimed));
                return r;
            case "/fbevent/invite":
                u = login(p);
                for (String id : p.getOrDefault("friends", "").split(",")) {
                    if (!id.trim().isEmpty()) {
                        u.friends.add(id.trim());
                    }
                }
                log("invite user=" + u.userId + " friends=" + u.friends.size());
                r.addProperty("awardType", 3);
                r.addProperty("total", u.friends.size());
                r.addProperty("isNew", inviteNew(u));
                r.add("list", items(event("inviteEvent"), u.friends.size(), u.inviteClaimed));
                return r;
            case "/fbevent/getaward":
                return award(r, login(p), p);
            case "/pay/googleplay":
                return payGooglePlay(r, p);
            default:
                throw new Fail(404, "unknown path " + path);
        }
    }

    /** /fbevent/getaward: awardType 1 like, 2 share, 3 invite. */
    JsonObject award(JsonObject r, Account u, Map<String, String> p) {
        int type = number(p, "awardType"), id = number(p, "awardId"), total, isNew;
        if (type == 1 || type == 3) {
            JsonObject event = event(type == 1 ? "likeEvent" : "inviteEvent");
            Set<Integer> claimed = type == 1 ? u.likeClaimed : u.inviteClaimed;
            total = type == 1 ? u.likes : u.friends.size();
            JsonObject item = null;
            for (JsonElement e : event.getAsJsonArray("items")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    item = e.getAsJsonObject();
                }
            }
            if (item == null || status(item, total, claimed) != 1) {
                throw new Fail(E_WRONG, "award not available");
            }
            claimed.add(id);
            isNew = type == 1 ? likeNew(u) : inviteNew(u);
        } else if (type == 2) {
            if (event("shareEvent").getAsJsonObject("share").get("id").getAsInt() != id) {
                throw new Fail(E_WRONG, "award not available");
            }
            if (u.shareClaimed) {
                throw new Fail(E_TAKEN, "award already claimed");
            }
            u.shareClaimed = true;
            total = 1;
            isNew = shareNew(u);
        } else {
            throw new Fail(E_INPUT, "unknown awardType");
        }
        log("getaward user=" + u.userId + " awardType=" + type + " awardId=" + id + " serverId="
                + p.getOrDefault("serverId", "") + " roleId=" + p.getOrDefault("roleId", ""));
        r.addProperty("awardType", type);
        r.addProperty("awardId", id);
        r.addProperty("status", 2);
        r.addProperty("isNew", isNew);
        r.addProperty("total", total);
        return r;
    }

    /** /pay/googleplay: checks the Play Store purchase and records the order. */
    JsonObject payGooglePlay(JsonObject r, Map<String, String> p) {
        JsonObject app = app(p);
        Account u = login(p);
        String purchaseData = p.getOrDefault("purchaseData", "");
        if (!verify(str(app.getAsJsonObject("initParams"), "googleKey"), purchaseData,
                p.getOrDefault("signature", ""))) {
            throw new Fail(E_WRONG, "signature verification failed");
        }
        JsonObject purchase;
        try {
            purchase = gson.fromJson(purchaseData, JsonObject.class);
        } catch (RuntimeException e) {
            purchase = null;
        }
        if (purchase == null) {
            throw new Fail(E_INPUT, "invalid purchaseData");
        }
        if (!str(purchase, "productId").equals(p.getOrDefault("gameGoodsId", ""))) {
            throw new Fail(E_WRONG, "productId does not match gameGoodsId");
        }
        String orderId = str(purchase, "orderId");
        if (orderId.isEmpty()) {
            throw new Fail(E_INPUT, "purchase has no orderId");
        }
        if (orderIds.contains(orderId)) {
            throw new Fail(E_TAKEN, "order already confirmed");
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        for (String k : new String[] {"gameGoodsId", "gameOrderNo", "amount", "currency"}) {
            order.put(k, p.getOrDefault(k, ""));
        }
        orderIds.add(orderId);
        u.orders.add(order);
        log("order user=" + u.userId + " " + order);
        r.addProperty("orderId", orderId);
        return r;
    }

    static boolean verify(String base64Key, String signed, String base64Signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64Key)));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(signed.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(base64Signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** /order/list: an HTML page of the user's recorded orders. */
    void orderList(HttpExchange ex, Map<String, String> p) throws IOException {
        Account u;
        try {
            u = login(p);
        } catch (Fail f) {
            html(ex, "Orders", "<p>" + esc(f.getMessage()) + "</p>");
            return;
        }
        StringBuilder b = new StringBuilder();
        if (u.orders.isEmpty()) {
            b.append("<p>No orders</p>");
        } else {
            b.append("<table border=\"1\"><tr>");
            for (String k : u.orders.get(0).keySet()) {
                b.append("<th>").append(k).append("</th>");
            }
            for (Map<String, String> o : u.orders) {
                b.append("</tr><tr>");
                for (String v : o.values()) {
                    b.append("<td>").append(esc(v)).append("</td>");
                }
            }
            b.append("</tr></table>");
        }
        html(ex, "Orders", b.toString());
    }

    // ---- accounts

    JsonObject app(Map<String, String> p) {
        for (JsonElement a : data.getAsJsonArray("apps")) {
            if (str(a.getAsJsonObject(), "appid").equals(p.get("appid"))) {
                return a.getAsJsonObject();
            }
        }
        throw new Fail(E_APP, p.containsKey("appkey") ? "invalid appid or appkey" : "invalid appid");
    }

    /** The user of userId and access_token, on a registered app. */
    Account login(Map<String, String> p) {
        app(p);
        Account u = users.get(p.getOrDefault("userId", ""));
        if (u == null || !u.token.equals(p.get("access_token"))) {
            throw new Fail(E_TOKEN, "invalid token");
        }
        return u;
    }

    Account newAccount(int bindStatus) {
        Account u = new Account();
        u.userId = String.valueOf(nextUserId++);
        u.token = String.format("%032x", new BigInteger(128, random));
        u.bindStatus = bindStatus;
        users.put(u.userId, u);
        return u;
    }

    void setEmail(Account u, String email, String password) {
        u.email = email;
        u.showName = email;
        u.password = password;
        byEmail.put(email, u);
    }

    String checkEmail(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) {
            throw new Fail(E_INPUT, "invalid email");
        }
        if (byEmail.containsKey(email)) {
            throw new Fail(E_TAKEN, "email already registered");
        }
        return email;
    }

    static String checkPassword(Map<String, String> p, String name) {
        String password = p.getOrDefault(name, "");
        if (!PASSWORD.matcher(password).matches()) {
            throw new Fail(E_INPUT, "password must be 6 to 20 letters or digits");
        }
        return password;
    }

    void checkCode(Map<String, String> p) {
        String code = codes.get(p.getOrDefault("email", ""));
        if (code == null || !code.equals(p.get("code"))) {
            throw new Fail(E_WRONG, "wrong code");
        }
    }

    JsonArray notifications(String field, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement n : data.getAsJsonArray("notifications")) {
            if (str(n.getAsJsonObject(), field).equals(value)) {
                list.add(n);
            }
        }
        return list;
    }

    static JsonObject user(JsonObject r, Account u) {
        r.addProperty("userId", u.userId);
        r.addProperty("token", u.token);
        r.addProperty("bindStatus", u.bindStatus);
        r.addProperty("showName", u.showName);
        r.addProperty("email", u.email);
        return r;
    }

    // ---- gifts

    JsonObject event(String name) {
        return data.getAsJsonObject("events").getAsJsonObject(name);
    }

    /** 0 not reached, 1 can be claimed, 2 claimed. */
    static int status(JsonObject item, int have, Set<Integer> claimed) {
        if (claimed.contains(item.get("id").getAsInt())) {
            return 2;
        }
        return have >= item.get("need").getAsInt() ? 1 : 0;
    }

    static JsonArray items(JsonObject event, int have, Set<Integer> claimed) {
        JsonArray list = new JsonArray();
        for (JsonElement e : event.getAsJsonArray("items")) {
            JsonObject item = new JsonObject();
            copy(item, e.getAsJsonObject(), "id", "title", "award");
            item.addProperty("status", status(e.getAsJsonObject(), have, claimed));
            list.add(item);
        }
        return list;
    }

    static int anyClaimable(JsonObject event, int have, Set<Integer> claimed) {
        for (JsonElement e : event.getAsJsonArray("items")) {
            if (status(e.getAsJsonObject(), have, claimed) == 1) {
                return 1;
            }
        }
        return 0;
    }

    int likeNew(Account u) {
        return anyClaimable(event("likeEvent"), u.likes, u.likeClaimed);
    }

    int shareNew(Account u) {
        return u.shareClaimed ? 0 : 1;
    }

    int inviteNew(Account u) {
        return anyClaimable(event("inviteEvent"), u.friends.size(), u.inviteClaimed);
    }

    // ---- small helpers

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", 0);
        r.addProperty("errorMessage", "");
        return r;
    }

    static JsonObject merge(JsonObject r, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    static void copy(JsonObject to, JsonObject from, String... names) {
        for (String n : names) {
            to.add(n, from.get(n));
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String need(Map<String, String> p, String name) {
        String v = p.getOrDefault(name, "");
        if (v.isEmpty()) {
            throw new Fail(E_INPUT, "missing " + name);
        }
        return v;
    }

    static int number(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            throw new Fail(E_INPUT, "invalid " + name);
        }
    }

    /** Query-string and form-body (UTF-8) params; the body wins. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        addForm(p, ex.getRequestURI().getRawQuery());
        addForm(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return p;
    }

    static void addForm(Map<String, String> p, String form) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
