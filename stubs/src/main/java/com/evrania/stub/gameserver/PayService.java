/*
 * Part of the game-server stand-in (see GameServer): orders and pay results (enplatPay), the
 * pre-registration bookings, the web store order, and the tppay paths with their product catalog,
 * kept in memory.
 */
package com.evrania.stub.gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PayService {

    static class Order {
        final String cno;
        final Map<String, String> fields;
        String uid;
        boolean paid;

        Order(String cno, Map<String, String> fields) {
            this.cno = cno;
            this.fields = fields;
        }
    }

    private final GameServer server;
    private final String cnoPrefix = "R2" + (System.currentTimeMillis() / 1000) + "-";
    private int nextCno = 1;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<Map<String, String>> bookings = new ArrayList<Map<String, String>>();
    // country -> currency, and country -> product id -> price
    private final Map<String, String> currencies = new HashMap<String, String>();
    private final Map<String, Map<String, String>> prices = new HashMap<String, Map<String, String>>();

    PayService(GameServer server) {
        this.server = server;
    }

    synchronized void addProduct(String country, String currency, String productId, String price) {
        String c = country.toUpperCase();
        currencies.put(c, currency);
        if (!prices.containsKey(c)) {
            prices.put(c, new LinkedHashMap<String, String>());
        }
        prices.get(c).put(productId, price);
    }

    synchronized boolean isPaid(String cno) {
        Order o = orders.get(cno);
        return o != null && o.paid;
    }

    synchronized Order order(String cno) {
        return cno == null ? null : orders.get(cno);
    }

    // ---- enplatPay ----

    /** A Google Play (or OneStore) order: a new cno for each. */
    synchronized JSONObject order(Map<String, String> p) throws JSONException {
        JSONObject err = checkUser(p);
        if (err != null) {
            return err;
        }
        if (GameServer.empty(p.get("productId"))) {
            return GameServer.error(GameServer.MISSING_PARAM, "productId is needed");
        }
        Order o = newOrder(p);
        JSONObject d = new JSONObject();
        d.put("cno", o.cno);
        return GameServer.ok(d).put("cno", o.cno);
    }

    /** The pay result of an order: code 1 with isFirst 1 for the user's first charge, else 0. */
    synchronized JSONObject notifyResult(Map<String, String> p) throws JSONException {
        Order o = orders.get(String.valueOf(p.get("cno")));
        if (o == null) {
            return GameServer.error(GameServer.UNKNOWN_CNO, "unknown cno");
        }
        boolean first = false;
        if (!o.paid) {
            if (o.uid == null) {
                o.uid = uid(p);
            }
            first = true;
            for (Order other : orders.values()) {
                if (other.paid && o.uid != null && o.uid.equals(other.uid)) {
                    first = false;
                }
            }
            o.paid = true;
            for (String k : new String[]{"orderJson", "signature", "missed", "adref"}) {
                if (!GameServer.empty(p.get(k))) {
                    o.fields.put(k, p.get(k));
                }
            }
        }
        JSONObject d = new JSONObject();
        d.put("cno", o.cno);
        JSONObject answer = GameServer.ok(d);
        answer.put("code", first ? 1 : 0);
        return answer.put("isFirst", first ? 1 : 0);
    }

    /** A pre-registration reward that the store owns: kept once per purchase. */
    synchronized JSONObject gameBooking(Map<String, String> p) throws JSONException {
        if (GameServer.empty(p.get("productId")) || GameServer.empty(p.get("orderJson"))) {
            return GameServer.error(GameServer.MISSING_PARAM, "productId and orderJson are needed");
        }
        boolean known = false;
        for (Map<String, String> b : bookings) {
            known |= b.get("orderJson").equals(p.get("orderJson"));
        }
        if (!known) {
            bookings.add(new HashMap<String, String>(p));
        }
        JSONObject d = new JSONObject();
        d.put("isNew", known ? 0 : 1);
        return GameServer.ok(d);
    }

    /** The web store's order: a cno and the url of the pay page for it. */
    synchronized JSONObject sdkStoreOrder(Map<String, String> p) throws JSONException {
        JSONObject err = checkUser(p);
        if (err != null) {
            return err;
        }
        if (GameServer.empty(p.get("productId")) || GameServer.empty(p.get("payChannel"))) {
            return GameServer.error(GameServer.MISSING_PARAM, "productId and payChannel are needed");
        }
        Order o = newOrder(p);
        String url = server.baseUrl() + "/paypage?cno=" + o.cno;
        JSONObject d = new JSONObject();
        d.put("cno", o.cno);
        d.put("url", url);
        return GameServer.ok(d).put("cno", o.cno).put("url", url);
    }

    // ---- tppay ----

    synchronized JSONObject tppay(String name, Map<String, String> p, boolean signOk) throws JSONException {
        if (!signOk) {
            return GameServer.error(GameServer.BAD_SIGN, "bad sign");
        }
        String country = first(p, "paymentCountry", "payment_country", "country");
        Map<String, String> catalog = country == null ? null : prices.get(country.toUpperCase());
        if ("placeOrder".equals(name)) {
            String productId = first(p, "productId", "product_id");
            if (productId == null) {
                return GameServer.error(GameServer.MISSING_PARAM, "productId is needed");
            }
            String price = catalog != null ? catalog.get(productId) : null;
            for (Map<String, String> other : prices.values()) {
                price = price != null || country != null ? price : other.get(productId);
            }
            if (price == null) {
                return GameServer.error(GameServer.UNKNOWN_PRODUCT, "unknown product " + productId);
            }
            Map<String, String> fields = new HashMap<String, String>(p);
            fields.put("productId", productId);
            fields.put("userId", first(p, "userid", "userId", "user_id"));
            fields.put("price", price);
            Order o = newOrder(fields);
            String type = first(p, "paymentType", "paymenttype", "payType", "type");
            JSONObject d = new JSONObject();
            d.put("cno", o.cno);
            d.put("paymenturl", server.baseUrl() + "/paypage?cno=" + o.cno);
            d.put("paymenttype", type != null ? type : "web");
            return GameServer.ok(d);
        }
        if (!"getAffordableProducts".equals(name) && !"getProductsInfo".equals(name)) {
            return GameServer.error(GameServer.UNKNOWN_API, "unknown tppay path " + name);
        }
        if (country == null) {
            return GameServer.error(GameServer.MISSING_PARAM, "country is needed");
        }
        if (catalog == null) {
            return GameServer.error(GameServer.NO_PRODUCTS, "no products for country " + country);
        }
        JSONObject d = new JSONObject();
        d.put("country", country.toUpperCase());
        d.put("currency", currencies.get(country.toUpperCase()));
        if ("getAffordableProducts".equals(name)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : catalog.entrySet()) {
                list.put(new JSONObject().put("id", e.getKey()).put("price", e.getValue()));
            }
            d.put("prices", list);
        } else {
            String ids = first(p, "productIds", "product_ids", "productId", "ids");
            JSONObject map = new JSONObject();
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                if (catalog.containsKey(id.trim())) {
                    map.put(id.trim(), catalog.get(id.trim()));
                }
            }
            d.put("prices", map);
        }
        return GameServer.ok(d);
    }

    // ---- helpers ----

    /** A request that carries a token must carry a known one. */
    private JSONObject checkUser(Map<String, String> p) throws JSONException {
        if (!GameServer.empty(p.get("token")) && server.accounts.uidOfToken(p.get("token")) == null) {
            return GameServer.error(GameServer.UNKNOWN_TOKEN, "unknown token");
        }
        return null;
    }

    private String uid(Map<String, String> p) {
        String byToken = server.accounts.uidOfToken(p.get("token"));
        return byToken != null ? byToken : first(p, "userId", "userid");
    }

    private Order newOrder(Map<String, String> p) {
        Order o = new Order(cnoPrefix + (nextCno++), new HashMap<String, String>(p));
        o.uid = uid(p);
        orders.put(o.cno, o);
        return o;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (!GameServer.empty(p.get(k))) {
                return p.get(k);
            }
        }
        return null;
    }
}
