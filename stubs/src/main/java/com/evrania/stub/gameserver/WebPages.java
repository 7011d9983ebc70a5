/*
 * Part of the game-server stand-in (see GameServer): the plain pages the SDK's web views load
 * (terms, pay page, customer service), the ad of each game with its picture (a one-colour PNG made
 * here), and the invitation reports.
 */
package com.evrania.stub.gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class WebPages {

    private final GameServer server;
    private final Map<String, JSONObject> ads = new HashMap<String, JSONObject>();
    private final List<Map<String, String>> invitations = new ArrayList<Map<String, String>>();

    WebPages(GameServer server) {
        this.server = server;
    }

    synchronized void setAd(String gameId, String link, int width, int height) {
        try {
            JSONObject ad = new JSONObject();
            ad.put("pic", server.baseUrl() + "/ad/pic/" + gameId + ".png");
            ad.put("url", link);
            ad.put("width", width);
            ad.put("height", height);
            ads.put(gameId, ad);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    synchronized List<Map<String, String>> invitations() {
        return new ArrayList<Map<String, String>>(invitations);
    }

    /** Answers the path if it is one of these pages; false if it is none. */
    boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException, JSONException {
        if (path.startsWith("/terms/")) {
            String gameId = esc(path.substring("/terms/".length()));
            html(ex, "Terms of service", "<p>These are the terms of service of game " + gameId + ".</p>"
                    + "<p>By playing you agree to play fair and to keep your account to yourself.</p>");
        } else if (path.equals("/paypage")) {
            payPage(ex, p.get("cno"));
        } else if (path.equals("/service")) {
            servicePage(ex, p);
        } else if (path.equals("/ad/info")) {
            JSONObject ad;
            synchronized (this) {
                ad = ads.get(String.valueOf(p.get("gameId")));
            }
            JSONObject answer = new JSONObject();
            answer.put("status", ad == null ? 0 : 1);
            answer.put("message", ad == null ? "no ad" : "ok");
            if (ad != null) {
                answer.put("data", ad);
            }
            GameServer.sendJson(ex, answer);
        } else if (path.startsWith("/ad/pic/") && path.endsWith(".png")) {
            JSONObject ad;
            synchronized (this) {
                ad = ads.get(path.substring("/ad/pic/".length(), path.length() - ".png".length()));
            }
            if (ad == null) {
                return false;
            }
            GameServer.send(ex, 200, "image/png", png(ad.optInt("width"), ad.optInt("height"), 0xE8A33D));
        } else if (path.equals("/invite/report")) {
            if (p.isEmpty()) {
                GameServer.sendJson(ex, GameServer.error(GameServer.MISSING_PARAM, "empty invitation"));
                return true;
            }
            synchronized (this) {
                invitations.add(new HashMap<String, String>(p));
            }
            GameServer.sendJson(ex, GameServer.ok(null));
        } else {
            return false;
        }
        return true;
    }

    /** The order's pay page; its buttons answer the SDK's web view as a pay page does. */
    private void payPage(HttpExchange ex, String cno) throws IOException {
        PayService.Order o = server.pay.order(cno);
        if (o == null) {
            GameServer.send(ex, 404, "text/plain", "unknown cno".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String price = o.fields.containsKey("price") ? " (" + esc(o.fields.get("price")) + ")" : "";
        html(ex, "Pay", "<p>Order " + esc(o.cno) + ": " + esc(o.fields.get("productId")) + price + "</p>"
                + "<script>function done(code){var r={code:code,msg:code==0?'paid':'cancelled',cno:'"
                + esc(o.cno) + "'};if(window.R2CodaPaySdk){R2CodaPaySdk.callback(JSON.stringify(r));}"
                + "else{location.href='rtandroidsdk://jstosdk/?code='+code+'&msg='+r.msg+'&data="
                + esc(o.cno) + "';}}</script>"
                + "<button onclick=\"done(0)\">Pay</button> <button onclick=\"done(1)\">Cancel</button>");
    }

    /** Customer service, opened with the MD5 sign over game_id, role_id, server_id, uid and the key. */
    private void servicePage(HttpExchange ex, Map<String, String> p) throws IOException {
        String key = server.accounts.signKey(p.get("game_id"));
        String expected = GameServer.md5(p.get("game_id") + p.get("role_id") + p.get("server_id") + p.get("uid") + key);
        if (key == null || !expected.equalsIgnoreCase(p.get("sign"))) {
            GameServer.send(ex, 403, "text/plain", "bad sign".getBytes(StandardCharsets.UTF_8));
            return;
        }
        html(ex, "Customer service", "<p>Customer service for user " + esc(p.get("uid")) + ", role "
                + esc(p.get("role_id")) + " on server " + esc(p.get("server_id")) + ".</p>");
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body + "</body></html>";
        GameServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A width x height PNG of one colour (RGB, 8 bits each). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        int w = Math.max(1, Math.min(width, 2048));
        int h = Math.max(1, Math.min(height, 2048));
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
