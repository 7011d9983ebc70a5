/*
 * Stand-in for the game's server (the SDK server that R2_SERVER_URL points at). It is not the real
 * server: it keeps its state in memory and computes every answer from the requests it gets and
 * from that state. It serves both request formats of the SDK's NetworkService: the unified format
 * (form POST at /sdk, signed with the app key, dispatched on service/api) and the per-endpoint
 * format (POST at /api/<name> with data=Base64(AES(JSON))), the old pay forms under /payment/, the
 * tppay paths, and the plain pages and ad/invite paths the SDK loads. Plain JDK + org.json.
 * Run by hand: GameServer <port> <appKey> [dataKey].
 */
package com.evrania.stub.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {

    // Error codes of the answers ("code"); 0 is success.
    public static final int BAD_SIGN = 1001;
    public static final int UNKNOWN_API = 1002;
    public static final int MISSING_PARAM = 1003;
    public static final int BAD_DATA = 1004;
    public static final int WRONG_PASSWORD = 2001;
    public static final int UNKNOWN_ACCOUNT = 2002;
    public static final int UNKNOWN_TOKEN = 2003;
    public static final int EMAIL_TAKEN = 2004;
    public static final int ALREADY_BOUND = 2005;
    public static final int NOT_BOUND = 2006;
    public static final int UNKNOWN_GIFT_CODE = 3001;
    public static final int USED_GIFT_CODE = 3002;
    public static final int UNKNOWN_CNO = 4001;
    public static final int UNKNOWN_PRODUCT = 4002;
    public static final int NO_PRODUCTS = 4003;

    /** The AES key of the per-endpoint format when the SDK's NetworkDataProtectionKey is not at hand. */
    public static final String DEFAULT_DATA_KEY = "NETWORK_KEY_PLHD";
    /** The key that the old pay forms and tppay sign with (the SDK's own literal). */
    public static final String LEGACY_SIGN_KEY = "YOUR_SIGN_KEY";

    private final int requestedPort;
    final String appKey;
    private String dataKey;
    private HttpServer server;
    private ExecutorService executor;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    final AccountService accounts = new AccountService(this);
    final PayService pay = new PayService(this);
    final WebPages pages = new WebPages(this);

    public GameServer(int port, String appKey) {
        this.requestedPort = port;
        this.appKey = appKey == null ? "" : appKey;
    }

    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("game server cannot listen on port " + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** "service/api" of each unified request, or the path of any other request, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    // ---- state a test or the example sets up ----

    public void addGiftCode(String code) {
        accounts.addGiftCode(code);
    }

    /** Registers an email account as mailReg would; returns its user id. */
    public String addEmailAccount(String email, String password) {
        return accounts.addEmailAccount(email, password);
    }

    /** Whether sdkInit answers is_chat 1 (the default) or 0. */
    public void setChat(boolean chat) {
        accounts.setChat(chat);
    }

    /** The ad of a game: its link and its picture's size (the picture is served by this server). */
    public void setAd(String gameId, String link, int width, int height) {
        pages.setAd(gameId, link, width, height);
    }

    /** A product that the tppay paths sell in a country, at a price in that country's currency. */
    public void addProduct(String country, String currency, String productId, String price) {
        pay.addProduct(country, currency, productId, price);
    }

    /** Whether the order has a pay result that the server took (enplatPay/notify). */
    public boolean isPaid(String cno) {
        return pay.isPaid(cno);
    }

    /** The invitation reports received, each as its form fields. */
    public List<Map<String, String>> invitations() {
        return pages.invitations();
    }

    public void setDataKey(String key) {
        dataKey = key;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                params.putAll(body.startsWith("{") ? toMap(new JSONObject(body)) : parseForm(body));
            }
            if (path.equals("/sdk")) {
                received.add(params.get("service") + "/" + params.get("api"));
                sendJson(ex, unified(params));
                return;
            }
            received.add(path);
            if (path.startsWith("/api/")) {
                sendJson(ex, perEndpoint(path, params));
            } else if (path.startsWith("/payment/")) {
                sendJson(ex, oldPayForm(path, params));
            } else if (path.startsWith("/tppay/")) {
                sendJson(ex, pay.tppay(path.substring("/tppay/".length()), params, legacySignOk(params)));
            } else if (!pages.serve(ex, path, params)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The unified format: every field but sign, sorted, as k=v&..., plus the app key, MD5. */
    private JSONObject unified(Map<String, String> params) throws JSONException {
        TreeMap<String, String> signed = new TreeMap<String, String>(params);
        String sign = signed.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (sign == null || !sign.equals(md5(sb + appKey))) {
            return error(BAD_SIGN, "bad sign");
        }
        return dispatch(params);
    }

    JSONObject dispatch(Map<String, String> p) throws JSONException {
        String call = p.get("service") + "/" + p.get("api");
        switch (call) {
            case "enplatStart/sdkInit": return accounts.sdkInit(p);
            case "enplatTrack/active":
            case "enplatTrack/adjustActive": return accounts.activate(p);
            case "enplatLogin/openLogin": return accounts.openLogin(p);
            case "enplatLogin/tokenLogin": return accounts.tokenLogin(p);
            case "enplatLogin/mailLogin": return accounts.mailLogin(p);
            case "enplatLogin/mailReg": return accounts.mailReg(p);
            case "enplatLogin/mailBind": return accounts.mailBind(p);
            case "enplatLogin/openBind": return accounts.openBind(p);
            case "enplatLogin/openDel": return accounts.openDel(p);
            case "enplatLogin/openCheck": return accounts.openCheck(p);
            case "enplatGameRole/report": return accounts.roleReport(p);
            case "enplatGameRole/roleList": return accounts.roleList(p);
            case "enplatRecoverPwd/send": return accounts.recoverPassword(p);
            case "enplatCode/sendPackageCode": return accounts.giftCode(p);
            case "enplatReport/report": return accounts.reportPlayer(p);
            case "enplatPay/order": return pay.order(p);
            case "enplatPay/notify": return pay.notifyResult(p);
            case "enplatPay/gameBooking": return pay.gameBooking(p);
            case "enplatPay/sdkStoreOrder": return pay.sdkStoreOrder(p);
            default: return error(UNKNOWN_API, "unknown service/api " + call);
        }
    }

    /** The per-endpoint format: the JSON in data= is turned into the unified fields of its call. */
    private JSONObject perEndpoint(String path, Map<String, String> form) throws JSONException {
        JSONObject json = decrypt(form.get("data"));
        if (json == null) {
            return error(BAD_DATA, "data cannot be read");
        }
        Map<String, String> p = new HashMap<String, String>();
        copy(json, "token", p, "token");
        copy(json, "muid", p, "userid");
        copy(json, "userid", p, "userid");
        copy(json, "gameid", p, "gameId");
        JSONObject device = json.optJSONObject("device");
        p.put("deviceId", device != null ? device.optString("device_id") : json.optString("deviceid"));
        String name = path.substring("/api/".length());
        switch (name) {
            case "enplatStart": call(p, "enplatStart", "sdkInit"); break;
            case "active": call(p, "enplatTrack", "active"); break;
            case "adjustActive": call(p, "enplatTrack", "adjustActive"); break;
            case "send": call(p, "enplatRecoverPwd", "send"); copy(json, "email", p, "email"); break;
            case "signup": call(p, "enplatLogin", "mailReg"); mail(json, p); break;
            case "bindUser": call(p, "enplatLogin", "mailBind"); mail(json, p); break;
            case "login": {
                String type = json.optString("type");
                if ("open".equalsIgnoreCase(type)) {
                    call(p, "enplatLogin", "openLogin");
                    open(json, p);
                } else if ("token".equalsIgnoreCase(type)) {
                    call(p, "enplatLogin", "tokenLogin");
                } else if ("r2".equalsIgnoreCase(type)) {
                    call(p, "enplatLogin", "mailLogin");
                    mail(json, p);
                } else {
                    return error(BAD_DATA, "unknown login type " + type);
                }
                break;
            }
            case "bindQuery": call(p, "enplatLogin", "openCheck"); open(json, p); break;
            case "bind": call(p, "enplatLogin", "openBind"); open(json, p); break;
            case "unbind": call(p, "enplatLogin", "openDel"); copy(json, "openType", p, "openType"); break;
            case "gameLogin":
            case "createRole":
                call(p, "enplatGameRole", "report");
                copy(json, "server_id", p, "serverId");
                copy(json, "roleid", p, "roleId");
                copy(json, "rolename", p, "roleName");
                copy(json, "level", p, "roleLevel");
                copy(json, "ext", p, "ext");
                break;
            case "roleList": call(p, "enplatGameRole", "roleList"); break;
            default: return error(UNKNOWN_API, "unknown path " + path);
        }
        return dispatch(p);
    }

    /** Google Play's (and OneStore's) old pay forms: plain fields signed as legacySignOk checks. */
    private JSONObject oldPayForm(String path, Map<String, String> f) throws JSONException {
        if (!legacySignOk(f)) {
            return error(BAD_SIGN, "bad sign");
        }
        Map<String, String> p = new HashMap<String, String>();
        p.put("payChannel", path.contains("onestore") ? "onestore" : "android");
        p.put("userId", f.get("userid"));
        if (path.endsWith("/androidCheck") || path.endsWith("/onestoreCheck")) {
            call(p, "enplatPay", "order");
            p.put("productId", f.get("productId"));
            p.put("serverId", f.get("server"));
            p.put("roleId", f.get("role"));
            p.put("extraData", f.get("mobile_transid"));
            p.put("gameCno", f.get("game_cno"));
        } else if (path.endsWith("/androidresponse") || path.endsWith("/onestoreResponse")) {
            call(p, "enplatPay", "notify");
            p.put("cno", f.get("cno"));
            p.put("orderJson", f.get("order_json"));
            p.put("signature", f.get("signature"));
            p.put("missed", f.get("missed"));
        } else {
            return error(UNKNOWN_API, "unknown path " + path);
        }
        return dispatch(p);
    }

    /** Old pay forms and tppay: MD5 of the values in key order (sign left out) plus the sign key. */
    private boolean legacySignOk(Map<String, String> f) {
        TreeMap<String, String> signed = new TreeMap<String, String>(f);
        String sign = signed.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (String v : signed.values()) {
            sb.append(v);
        }
        return sign != null && sign.equals(md5(sb + LEGACY_SIGN_KEY));
    }

    private static void call(Map<String, String> p, String service, String api) {
        p.put("service", service);
        p.put("api", api);
    }

    private static void mail(JSONObject json, Map<String, String> p) {
        copy(json, "mail", p, "mail");
        copy(json, "pwd", p, "password");
    }

    private static void open(JSONObject json, Map<String, String> p) {
        copy(json, "openid", p, "openId");
        copy(json, "openType", p, "openType");
    }

    private static void copy(JSONObject json, String from, Map<String, String> p, String to) {
        String v = json.optString(from, "");
        if (!v.isEmpty()) {
            p.put(to, v);
        }
    }

    private JSONObject decrypt(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            // A '+' of the Base64 text that was not URL-encoded arrives as a space.
            byte[] raw = Base64.getMimeDecoder().decode(data.replace(' ', '+'));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(dataKey().getBytes("ASCII"), "AES"));
            return new JSONObject(new String(cipher.doFinal(raw), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized String dataKey() {
        if (dataKey == null) {
            // The SDK's own key when its classes are on the class path (tests), else the default.
            try {
                dataKey = (String) Class.forName("com.evrania.sdk.sec.NetworkDataProtectionKey")
                        .getMethod("get").invoke(null);
            } catch (Exception e) {
                dataKey = DEFAULT_DATA_KEY;
            }
        }
        return dataKey;
    }

    // ---- helpers shared by the services ----

    static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("message", "ok");
        o.put("msg", "ok");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    static JSONObject error(int code, String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        o.put("msg", message);
        return o;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (body == null || body.isEmpty()) {
            return map;
        }
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    static Map<String, String> toMap(JSONObject o) {
        Map<String, String> map = new HashMap<String, String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, o.optString(k));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: GameServer <port> <appKey> [dataKey]");
            System.exit(2);
        }
        GameServer s = new GameServer(Integer.parseInt(args[0]), args[1]);
        if (args.length > 2) {
            s.setDataKey(args[2]);
        }
        s.start();
        System.out.println("game server stand-in at " + s.baseUrl() + " (unified format at /sdk); Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
