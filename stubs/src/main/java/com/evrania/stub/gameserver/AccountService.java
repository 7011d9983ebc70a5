/*
 * Part of the game-server stand-in (see GameServer): accounts, logins, tokens, bindings, roles,
 * gift codes, device activation, game init, password recovery and player reports, kept in memory.
 */
package com.evrania.stub.gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

class AccountService {

    /** Open types and the keys the login answer gives their ids under. */
    private static final String[][] OPEN_KEYS = {{"2", "fbid"}, {"3", "gpid"}, {"8", "gaid"}, {"6", "twitteruid"}};

    static class Account {
        final String uid;
        String email;
        String password;
        final Map<String, String> openIds = new TreeMap<String, String>(); // open type -> open id
        final Map<String, JSONObject> roles = new LinkedHashMap<String, JSONObject>(); // server/role -> role

        Account(String uid) {
            this.uid = uid;
        }
    }

    private final GameServer server;
    private int nextUid = 100001;
    private final Map<String, Account> byUid = new HashMap<String, Account>();
    private final Map<String, Account> byEmail = new HashMap<String, Account>();
    private final Map<String, Account> byOpenId = new HashMap<String, Account>(); // type:id
    private final Map<String, Account> byToken = new HashMap<String, Account>();
    private final Map<String, String> giftCodes = new HashMap<String, String>(); // code -> "" or who used it
    private final Set<String> activatedDevices = new HashSet<String>();
    private final Map<String, String> signKeys = new HashMap<String, String>(); // game id -> key
    private final List<String> recoveryMails = new ArrayList<String>();
    private final List<Map<String, String>> playerReports = new ArrayList<Map<String, String>>();
    private boolean chat = true;

    AccountService(GameServer server) {
        this.server = server;
    }

    synchronized void addGiftCode(String code) {
        giftCodes.put(code, "");
    }

    synchronized String addEmailAccount(String email, String password) {
        Account a = newAccount();
        a.email = email;
        a.password = password;
        byEmail.put(email.toLowerCase(), a);
        return a.uid;
    }

    synchronized void setChat(boolean chat) {
        this.chat = chat;
    }

    // ---- enplatStart / enplatTrack ----

    synchronized JSONObject sdkInit(Map<String, String> p) throws JSONException {
        String gameId = String.valueOf(p.get("gameId"));
        String key = signKeys.get(gameId);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            signKeys.put(gameId, key);
        }
        JSONObject d = new JSONObject();
        d.put("is_chat", chat ? 1 : 0);
        d.put("buoy_url", server.baseUrl() + "/service");
        d.put("sign_key", key);
        return GameServer.ok(d);
    }

    synchronized String signKey(String gameId) {
        return signKeys.get(gameId);
    }

    synchronized JSONObject activate(Map<String, String> p) throws JSONException {
        String device = p.get("deviceId");
        if (GameServer.empty(device)) {
            return GameServer.error(GameServer.MISSING_PARAM, "deviceId is missing");
        }
        JSONObject d = new JSONObject();
        d.put("first", activatedDevices.add(p.get("api") + ":" + device) ? 1 : 0);
        return GameServer.ok(d);
    }

    // ---- enplatLogin ----

    synchronized JSONObject openLogin(Map<String, String> p) throws JSONException {
        String type = p.get("openType");
        String openId = p.get("openId");
        if (GameServer.empty(type) || GameServer.empty(openId)) {
            return GameServer.error(GameServer.MISSING_PARAM, "openType and openId are needed");
        }
        Account a = byOpenId.get(type + ":" + openId);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount();
            a.openIds.put(type, openId);
            byOpenId.put(type + ":" + openId, a);
        }
        return loginAnswer(a, isNew);
    }

    synchronized JSONObject tokenLogin(Map<String, String> p) throws JSONException {
        Account a = byToken.get(String.valueOf(p.get("token")));
        if (a == null) {
            return GameServer.error(GameServer.UNKNOWN_TOKEN, "unknown token");
        }
        return loginAnswer(a, false);
    }

    synchronized JSONObject mailLogin(Map<String, String> p) throws JSONException {
        String mail = p.get("mail");
        if (GameServer.empty(mail) || GameServer.empty(p.get("password"))) {
            return GameServer.error(GameServer.MISSING_PARAM, "mail and password are needed");
        }
        Account a = byEmail.get(mail.toLowerCase());
        if (a == null) {
            return GameServer.error(GameServer.UNKNOWN_ACCOUNT, "no account with this email");
        }
        if (!a.password.equals(p.get("password"))) {
            return GameServer.error(GameServer.WRONG_PASSWORD, "wrong password");
        }
        return loginAnswer(a, false);
    }

    synchronized JSONObject mailReg(Map<String, String> p) throws JSONException {
        String mail = p.get("mail");
        if (GameServer.empty(mail) || GameServer.empty(p.get("password"))) {
            return GameServer.error(GameServer.MISSING_PARAM, "mail and password are needed");
        }
        if (byEmail.containsKey(mail.toLowerCase())) {
            return GameServer.error(GameServer.EMAIL_TAKEN, "this email is already registered");
        }
        Account a = byUid.get(addEmailAccount(mail, p.get("password")));
        return loginAnswer(a, true);
    }

    synchronized JSONObject mailBind(Map<String, String> p) throws JSONException {
        Account a = user(p);
        if (a == null) {
            return GameServer.error(GameServer.UNKNOWN_TOKEN, "unknown token");
        }
        String mail = p.get("mail");
        if (GameServer.empty(mail) || GameServer.empty(p.get("password"))) {
            return GameServer.error(GameServer.MISSING_PARAM, "mail and password are needed");
        }
        if (a.email != null) {
            return GameServer.error(GameServer.ALREADY_BOUND, "this account already has an email");
        }
        if (byEmail.containsKey(mail.toLowerCase())) {
            return GameServer.error(GameServer.EMAIL_TAKEN, "this email is already registered");
        }
        a.email = mail;
        a.password = p.get("password");
        byEmail.put(mail.toLowerCase(), a);
        return GameServer.ok(accountData(a));
    }

    synchronized JSONObject openBind(Map<String, String> p) throws JSONException {
        Account a = user(p);
        if (a == null) {
            return GameServer.error(GameServer.UNKNOWN_TOKEN, "unknown token");
        }
        String type = p.get("openType");
        String openId = p.get("openId");
        if (GameServer.empty(type) || GameServer.empty(openId)) {
            return GameServer.error(GameServer.MISSING_PARAM, "openType and openId are needed");
        }
        Account owner = byOpenId.get(type + ":" + openId);
        if ((owner != null && owner != a) || (owner == null && a.openIds.containsKey(type))) {
            return GameServer.error(GameServer.ALREADY_BOUND, "already bound to another account");
        }
        a.openIds.put(type, openId);
        byOpenId.put(type + ":" + openId, a);
        JSONObject mine = new JSONObject();
        mine.put("muid", a.uid);
        mine.put("openid", openId);
        JSONObject theirs = new JSONObject();
        theirs.put("openid", openId);
        theirs.put("openType", type);
        theirs.put("muid", a.uid);
        JSONObject d = new JSONObject();
        d.put("muid", mine);
        d.put("openid", theirs);
        return GameServer.ok(d).put("openid", openId);
    }

    synchronized JSONObject openDel(Map<String, String> p) throws JSONException {
        Account a = user(p);
        if (a == null) {
            return GameServer.error(GameServer.UNKNOWN_TOKEN, "unknown token");
        }
        String type = p.get("openType");
        String openId = GameServer.empty(type) ? null : a.openIds.remove(type);
        if (openId == null) {
            return GameServer.error(GameServer.NOT_BOUND, "nothing of this type is bound");
        }
        byOpenId.remove(type + ":" + openId);
        return GameServer.ok(accountData(a)).put("openid", openId);
    }

    /** Who owns an open id, or what is bound to a user id; an unknown one gives an empty answer. */
    synchronized JSONObject openCheck(Map<String, String> p) throws JSONException {
        Account a = GameServer.empty(p.get("userid")) ? byOpenId.get(p.get("openType") + ":" + p.get("openId"))
                : byUid.get(p.get("userid"));
        if (a == null) {
            return GameServer.ok(new JSONObject());
        }
        JSONObject d = new JSONObject();
        d.put("muid", a.uid);
        putIfSet(d, "fbid", a.openIds.get("2"));
        putIfSet(d, "gpid", a.openIds.get("3"));
        putIfSet(d, "twid", a.openIds.get("6"));
        putIfSet(d, "r2", a.email);
        d.put("username", userName(a));
        return GameServer.ok(d).put("rid", a.uid);
    }

    // ---- enplatGameRole ----

    synchronized JSONObject roleReport(Map<String, String> p) throws JSONException {
        Account a = user(p);
        if (a == null) {
            return GameServer.error(GameServer.UNKNOWN_TOKEN, "unknown token");
        }
        String serverId = p.get("serverId");
        String roleId = p.get("roleId");
        if (GameServer.empty(serverId) || GameServer.empty(roleId)) {
            return GameServer.error(GameServer.MISSING_PARAM, "serverId and roleId are needed");
        }
        JSONObject role = a.roles.get(serverId + "/" + roleId);
        boolean isNew = role == null;
        if (isNew) {
            role = new JSONObject();
            role.put("serverId", serverId);
            role.put("roleId", roleId);
            a.roles.put(serverId + "/" + roleId, role);
        }
        for (String k : new String[]{"roleName", "roleLevel", "ext"}) {
            if (!GameServer.empty(p.get(k))) {
                role.put(k, p.get(k));
            }
        }
        JSONObject d = new JSONObject();
        d.put("is_new_role", isNew ? 1 : 0);
        return GameServer.ok(d);
    }

    synchronized JSONObject roleList(Map<String, String> p) throws JSONException {
        Account a = user(p);
        if (a == null) {
            return GameServer.error(GameServer.UNKNOWN_TOKEN, "unknown token");
        }
        JSONArray list = new JSONArray();
        for (JSONObject role : a.roles.values()) {
            list.put(new JSONObject(role.toString()));
        }
        JSONObject d = new JSONObject();
        d.put("list", list);
        return GameServer.ok(d);
    }

    // ---- enplatRecoverPwd / enplatCode / enplatReport ----

    synchronized JSONObject recoverPassword(Map<String, String> p) throws JSONException {
        String email = p.get("email");
        if (GameServer.empty(email)) {
            return GameServer.error(GameServer.MISSING_PARAM, "email is needed");
        }
        if (!byEmail.containsKey(email.toLowerCase())) {
            return GameServer.error(GameServer.UNKNOWN_ACCOUNT, "no account with this email");
        }
        recoveryMails.add(email);
        return GameServer.ok(null);
    }

    synchronized JSONObject giftCode(Map<String, String> p) throws JSONException {
        String code = p.get("code");
        if (GameServer.empty(code) || GameServer.empty(p.get("serverId")) || GameServer.empty(p.get("roleId"))) {
            return GameServer.error(GameServer.MISSING_PARAM, "code, serverId and roleId are needed");
        }
        String usedBy = giftCodes.get(code);
        if (usedBy == null) {
            return GameServer.error(GameServer.UNKNOWN_GIFT_CODE, "unknown gift code");
        }
        if (!usedBy.isEmpty()) {
            return GameServer.error(GameServer.USED_GIFT_CODE, "this gift code has been used");
        }
        giftCodes.put(code, p.get("serverId") + "/" + p.get("roleId"));
        JSONObject d = new JSONObject();
        d.put("code", code);
        d.put("serverId", p.get("serverId"));
        d.put("roleId", p.get("roleId"));
        return GameServer.ok(d);
    }

    synchronized JSONObject reportPlayer(Map<String, String> p) throws JSONException {
        if (GameServer.empty(p.get("roleId"))
                || (GameServer.empty(p.get("reportRoleId")) && GameServer.empty(p.get("reportRid")))) {
            return GameServer.error(GameServer.MISSING_PARAM, "roleId and the reported role are needed");
        }
        playerReports.add(new HashMap<String, String>(p));
        JSONObject d = new JSONObject();
        d.put("reportId", playerReports.size());
        return GameServer.ok(d);
    }

    // ---- helpers ----

    /** The user of a request: by its token, else (per-endpoint format) by its user id. */
    synchronized Account user(Map<String, String> p) {
        if (!GameServer.empty(p.get("token"))) {
            return byToken.get(p.get("token"));
        }
        String uid = !GameServer.empty(p.get("userId")) ? p.get("userId") : p.get("userid");
        return uid == null ? null : byUid.get(uid);
    }

    synchronized String uidOfToken(String token) {
        Account a = token == null ? null : byToken.get(token);
        return a == null ? null : a.uid;
    }

    private Account newAccount() {
        Account a = new Account(String.valueOf(nextUid++));
        byUid.put(a.uid, a);
        return a;
    }

    private JSONObject loginAnswer(Account a, boolean isNew) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, a);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject d = accountData(a);
        d.put("token", token);
        d.put("is_new", isNew ? 1 : 0);
        d.put("time", time);
        d.put("sign", GameServer.md5(a.uid + token + time + server.appKey));
        JSONObject rope = new JSONObject();
        for (Map.Entry<String, String> e : a.openIds.entrySet()) {
            rope.put(e.getKey(), e.getValue());
        }
        return GameServer.ok(d).put("openRope", rope);
    }

    private JSONObject accountData(Account a) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("muid", a.uid);
        putIfSet(d, "memberid", a.email);
        putIfSet(d, "r2", a.email);
        d.put("username", userName(a));
        for (String[] k : OPEN_KEYS) {
            putIfSet(d, k[1], a.openIds.get(k[0]));
        }
        return d;
    }

    private static String userName(Account a) {
        return a.email != null ? a.email : "Guest" + a.uid;
    }

    private static void putIfSet(JSONObject o, String k, String v) throws JSONException {
        if (!GameServer.empty(v)) {
            o.put(k, v);
        }
    }
}
