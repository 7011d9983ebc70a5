/*
 * Turns an SDK request, given as an endpoint URL plus a form-encoded body, into the request to
 * send to the server, returned as a map with a "url" and a "data" entry. process matches the URL's
 * ending against the path constants and hands off to one builder per endpoint. Account, login and
 * role builders read an encrypted JSON payload from the body's "data" field through
 * parseRequestJson. Payment builders read plain form fields through parseRequestPostData. Each
 * builder fills an R2ServerRequestEntity with a module name, an action, an optional login token
 * and renamed fields, and always targets R2Constants.getURL(context), never the incoming URL.
 */
package com.evrania.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.R2ServerRequestEntity;
import com.evrania.sdk.sec.NetworkDataProtection;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stateless: every member is static and nothing is kept between calls, so the only inputs are the
 * arguments plus the context-backed lookups (stored login token, Facebook metadata, base URL).
 */
public class NewNetworkService {

    private static final String INIT = "/api/enplatStart";
    private static final String SDK_ACTIVATE = "/api/active";
    private static final String SEND_EMAIL_FIND_PWD = "/api/send";
    private static final String EMAIL_ACCOUNT_REG = "/api/signup";
    private static final String EMAIL_ACCOUNT_BIND = "/api/bindUser";
    private static final String LOGIN = "/api/login";
    private static final String BIND_QUERY = "/api/bindQuery";
    private static final String THIRD_PARTY_BIND = "/api/bind";
    private static final String THIRD_PARTY_UNBIND = "/api/unbind";
    /**
     * The Google Play and ONE store endpoints build the same "enplatPay" actions and differ only
     * in the payChannel value and in which fields they forward.
     */
    private static final String GOOGLE_PLAY_PLACE_ORDER = "/payment/androidCheck";
    private static final String GOOGLE_PLAY_SEND_PAYMENT_RESULT = "/payment/androidresponse";
    private static final String ONESTORE_PLACE_ORDER = "/payment/onestoreCheck";
    private static final String ONESTORE_SEND_PAYMENT_RESULT = "/payment/onestoreResponse";
    private static final String GAME_ROLE_LOGIN = "/api/gameLogin";
    private static final String GAME_ROLE_CREATE = "/api/createRole";
    private static final String GAME_ROLE_LIST_REQUEST = "/api/roleList";
    private static final String ADJUST_ACTIVATE = "/api/adjustActive";

    /**
     * Returns null for an empty URL, an empty body, an unrecognised suffix, or a body a builder
     * cannot decode. The URL is used only to choose the builder; callers must send the returned
     * "data" to the returned "url". An empty body yields null even for the activate and init
     * endpoints, whose builders never read it.
     */
    public static HashMap<String, String> process(Context context, final String url, String data) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            // Suffixes are distinct at their ends, so the order of checks does not change the
            // outcome: "/api/bindQuery" does not end with "/api/bind", and "/api/gameLogin" does
            // not end with "/api/login".
            return null;
        } else if (url.endsWith(SDK_ACTIVATE)) {
            //激活接口
            return processActivate(context, url, data);
        } else if (url.endsWith(ADJUST_ACTIVATE)) {
            return processAdjustActivate(context, url, data);
        } else if (url.endsWith(INIT)) {
            //初始化接口
            return processGameInit(context, url, data);
        } else if (url.endsWith(EMAIL_ACCOUNT_REG)) {
            //邮箱注册(首次)
            return processEmailAccountReg(context, url, data);
        } else if (url.endsWith(EMAIL_ACCOUNT_BIND)) {
            //邮箱注册(游客)
            return processEmailAccountBind(context, url, data);
        } else if (url.endsWith(LOGIN)) {
            //登录接口
            return processLogin(context, url, data);
        } else if(url.endsWith(THIRD_PARTY_BIND)){
            //第三方账号绑定
            return processBindThirdPartyAccount(context, url, data);
        } else if(url.endsWith(THIRD_PARTY_UNBIND)){
            //第三方账号解绑
            return processUnbindThirdPartyAccount(context, url, data);
        } else if(url.endsWith(BIND_QUERY)){
            //绑定信息查询
            return processBindAccountQuery(context, url, data);
        } else if(url.endsWith(GOOGLE_PLAY_PLACE_ORDER)){
            //Google Play下单
            return processGooglePlayPlaceOrder(context, url, data);
        } else if(url.endsWith(GOOGLE_PLAY_SEND_PAYMENT_RESULT)){
            //Google Play发送支付结果
            return processSendGooglePlayPaymentResult(context, url, data);
        } else if(url.endsWith(ONESTORE_PLACE_ORDER)){
            //ONESTORE下单
            return processOnestorePlaceOrder(context, url, data);
        } else if(url.endsWith(ONESTORE_SEND_PAYMENT_RESULT)){
            //ONESTORE发送支付结果
            return processSendOnestorePaymentResult(context, url, data);
        } else if(url.endsWith(GAME_ROLE_LOGIN) || url.endsWith(GAME_ROLE_CREATE)){
            //游戏角色信息上报
            return processGameRoleLogin(context, url, data);
        } else if(url.endsWith(GAME_ROLE_LIST_REQUEST)){
            //处理游戏角色列表请求
            return processGameRoleListRequest(context, url, data);
        } else if (url.endsWith(SEND_EMAIL_FIND_PWD)) {
            //发送找回密码邮件
            return processSendEmailRequest(context, url, data);
        }

        // Reached when no suffix matched.
        return null;
    }

    /**
     * The url and data arguments are ignored. The request carries only what the entity builds for
     * module "enplatTrack" and action "active", with no post fields added here.
     */
    private static HashMap<String, String> processActivate(Context context, String url, String data) {

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatTrack", "active");

        HashMap<String, String> result = new HashMap<String, String>();
        // The destination is the context-configured base URL, not the url argument. Module and
        // action inside the body tell the server which operation to run.
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Same shape as processActivate, with action "adjustActive" under "enplatTrack".
     */
    private static HashMap<String, String> processAdjustActivate(Context context, String url, String data){
        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatTrack", "adjustActive");

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Ignores its url and data. The request is module "enplatStart", action "sdkInit", with no
     * extra fields.
     */
    private static HashMap<String, String> processGameInit(Context context, String url, String data){
        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatStart", "sdkInit");

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;

    }

    /**
     * A null from parseRequestJson means the encrypted payload was missing or unreadable, and it
     * propagates out of process as null. A JSON payload lacking "mail" or "pwd" is not rejected:
     * optString gives "" and the empty value is sent.
     */
    private static HashMap<String, String> processEmailAccountReg(Context context, String url, String data) {
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }

        String mail = jsonObject.optString("mail");
        String pwd = jsonObject.optString("pwd");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "mailReg");
        entity.addPostData("mail", mail);
        // The request field "pwd" is forwarded under the server field name "password".
        entity.addPostData("password", pwd);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Differs from processEmailAccountReg by action "mailBind" and by attaching the stored login
     * token, so the email account is tied to whatever session that token identifies.
     */
    private static HashMap<String, String> processEmailAccountBind(Context context, String url, String data) {
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }
        String mail = jsonObject.optString("mail");
        String pwd = jsonObject.optString("pwd");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "mailBind");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        entity.addPostData("mail", mail);
        entity.addPostData("password", pwd);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Picks one of three login requests by the payload's "type", compared case-insensitively.
     * "open" gives openLogin, "token" gives tokenLogin and "r2" gives mailLogin. Any other type,
     * including a missing one (""), leaves result null.
     */
    private static HashMap<String, String> processLogin(Context context, String url, String data){
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }

        HashMap<String, String> result = null;

        String loginType = jsonObject.optString("type");
        if("open".equalsIgnoreCase(loginType)){
            String openType = jsonObject.optString("openType");
            String openid = jsonObject.optString("openid");

            R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "openLogin");
            entity.addPostData("openType",openType);
            entity.addPostData("openId",openid);

            // openType is compared as a string. Only "2" adds the Facebook application id from
            // metadata and the access token saved in shared preferences; other open types send
            // just openType and openId.
            if ("2".equalsIgnoreCase(openType)) {
                entity.addPostData("fbAppId",MetadataHelper.getFacebookApplicationId(context));
                entity.addPostData("fbToken", SharedPreferenceUtil.getFacebookLoginAccessTokenData(context));
            }

            result = new HashMap<String, String>();
            result.put("url", R2Constants.getURL(context));
            result.put("data", entity.toRequestPostParameters());
        } else if("token".equalsIgnoreCase(loginType)){
            // Unlike the bind and role builders, this uses the token supplied in the payload, not
            // the stored login token.
            String token = jsonObject.optString("token");
            R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "tokenLogin");
            entity.setToken(token);

            result = new HashMap<String, String>();
            result.put("url", R2Constants.getURL(context));
            result.put("data", entity.toRequestPostParameters());
        } else if("r2".equalsIgnoreCase(loginType)){
            String mail = jsonObject.optString("mail");
            String pwd = jsonObject.optString("pwd");
            R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "mailLogin");
            entity.addPostData("mail",mail);
            entity.addPostData("password",pwd);

            result = new HashMap<String, String>();
            result.put("url", R2Constants.getURL(context));
            result.put("data", entity.toRequestPostParameters());
        }

        return result;
    }

    /**
     * Attaches the stored login token and sends openId and openType under action "openBind". As in
     * processLogin, openType "2" also adds the Facebook app id and the saved access token.
     */
    private static HashMap<String, String> processBindThirdPartyAccount(Context context, String url, String data){
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }

        String openid = jsonObject.optString("openid");
        String openType = jsonObject.optString("openType");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "openBind");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        entity.addPostData("openId", openid);
        entity.addPostData("openType", openType);
        if ("2".equalsIgnoreCase(openType)) {
            entity.addPostData("fbAppId", MetadataHelper.getFacebookApplicationId(context));
            entity.addPostData("fbToken", SharedPreferenceUtil.getFacebookLoginAccessTokenData(context));
        }

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Unbinding sends only openType with the stored login token. No open id is forwarded, so the
     * server identifies the link by type and session.
     */
    private static HashMap<String, String> processUnbindThirdPartyAccount(Context context, String url, String data){
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }

        String openType = jsonObject.optString("openType");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "openDel");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        entity.addPostData("openType",openType);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * The only account builder that sends no token. The lookup is by the supplied ids alone, and
     * the payload key "muid" is forwarded as "userid". Missing keys default to "", the same result
     * plain optString would give.
     */
    private static HashMap<String, String> processBindAccountQuery(Context context, String url, String data){
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }

        String userid = jsonObject.optString("muid", "");
        String openid = jsonObject.optString("openid", "");
        String openType = jsonObject.optString("openType", "");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatLogin", "openCheck");
        entity.addPostData("userid", userid);
        entity.addPostData("openId", openid);
        entity.addPostData("openType", openType);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Handles both the role-login and role-create suffixes. Both build the identical
     * "enplatGameRole"/"report" request, so the body does not record which of the two endpoints
     * was called.
     */
    private static HashMap<String, String> processGameRoleLogin(Context context, String url, String data){
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }

        String roleId = jsonObject.optString("roleid");
        String roleName = jsonObject.optString("rolename");
        String roleLevel = jsonObject.optString("level");
        String serverId = jsonObject.optString("server_id");
        String ext = jsonObject.optString("ext");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatGameRole", "report");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        // Payload keys are renamed for the server: server_id→serverId, roleid→roleId,
        // rolename→roleName, level→roleLevel; "ext" is passed through unchanged.
        entity.addPostData("serverId", serverId);
        entity.addPostData("roleId", roleId);
        entity.addPostData("roleName", roleName);
        entity.addPostData("roleLevel", roleLevel);
        entity.addPostData("ext", ext);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * The decoded JSON is not read. Parsing only gates the request, so an undecodable payload
     * still makes this return null, while a valid one yields a tokened "roleList" request with no
     * fields.
     */
    private static HashMap<String, String> processGameRoleListRequest(Context context, String url, String data){
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatGameRole", "roleList");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Reads the payload key "email" (not "mail" as in registration) and sends it under module
     * "enplatRecoverPwd", action "send".
     */
    private static HashMap<String, String> processSendEmailRequest(Context context, String url, String data) {
        JSONObject jsonObject = parseRequestJson(data);
        if (jsonObject == null) {
            return null;
        }
        String email = jsonObject.optString("email");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatRecoverPwd", "send");
        entity.addPostData("email", email);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Three steps must succeed in order: form-decode the body, take its "data" value, run it
     * through NetworkDataProtection.decrypt_base64, and parse the result as a JSON object. A
     * missing or empty "data" value, an empty decryption result, or text that is not a JSON object
     * all give null. A parse exception is printed and swallowed rather than thrown.
     */
    private static JSONObject parseRequestJson(String data){
        HashMap<String, String> postDatas = NewNetworkService.parseRequestPostData(data);
        String _data = postDatas.get("data");

        JSONObject json = null;
        if (!TextUtils.isEmpty(_data)) {
            // Because parseRequestPostData drops any pair containing a raw '=' and URL-decodes '+'
            // to a space, the "data" value must arrive percent-encoded for its Base64-style text
            // to survive intact.
            _data = NetworkDataProtection.getInstance().decrypt_base64(_data);
            try {
                if (!TextUtils.isEmpty(_data)) {
                    json = new JSONObject(_data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
        }

        return json;
    }

    /**
     * Fields are read straight from the form body, not from encrypted JSON. A missing key yields
     * null from the map, which is handed to addPostData as is. The form keys mobile_transid,
     * server, role and game_cno are forwarded as extraData, serverId, roleId and gameCno.
     */
    private static HashMap<String, String> processGooglePlayPlaceOrder(Context context, String url, String data){
        HashMap<String, String> postDatas = NewNetworkService.parseRequestPostData(data);
        String productId = postDatas.get("productId");
        String userId = postDatas.get("userid");
        String serverId = postDatas.get("server");
        String extraData = postDatas.get("mobile_transid");
        String roleId = postDatas.get("role");
        String gameCno = postDatas.get("game_cno");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatPay", "order");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        // payChannel is what separates this order from the ONE store one, which uses the same
        // "enplatPay"/"order" action.
        entity.addPostData("payChannel","android");
        entity.addPostData("productId",productId);
        entity.addPostData("roleId",roleId);
        entity.addPostData("userId",userId);
        entity.addPostData("extraData",extraData);
        entity.addPostData("serverId",serverId);
        entity.addPostData("gameCno",gameCno);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Forwards the purchase data (order_json, signature) and the SDK order number cno to
     * "enplatPay"/"notify" with the stored token. Unlike the ONE store variant, it also forwards
     * userid and adref.
     */
    private static HashMap<String, String> processSendGooglePlayPaymentResult(Context context, String url, String data){
        HashMap<String, String> postDatas = NewNetworkService.parseRequestPostData(data);

        String cno = postDatas.get("cno");
        String orderJson = postDatas.get("order_json");
        String signature = postDatas.get("signature");
        String userid = postDatas.get("userid");
        String adref = postDatas.get("adref");
        String missed = postDatas.get("missed");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatPay", "notify");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        entity.addPostData("payChannel", "android");
        entity.addPostData("orderJson",orderJson);
        entity.addPostData("signature",signature);
        entity.addPostData("userId",userid);
        entity.addPostData("cno",cno);
        entity.addPostData("adref",adref);
        entity.addPostData("missed",missed);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Mirrors processGooglePlayPlaceOrder field for field; only payChannel differs ("onestore").
     */
    private static HashMap<String, String> processOnestorePlaceOrder(Context context, String url, String data){
        HashMap<String, String> postDatas = NewNetworkService.parseRequestPostData(data);
        String userId = postDatas.get("userid");
        String productId = postDatas.get("productId");
        String serverId = postDatas.get("server");
        String extraData = postDatas.get("mobile_transid");
        String roleId = postDatas.get("role");
        String gameCno = postDatas.get("game_cno");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatPay", "order");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        entity.addPostData("payChannel","onestore");
        entity.addPostData("productId",productId);
        entity.addPostData("roleId",roleId);
        entity.addPostData("userId",userId);
        entity.addPostData("extraData",extraData);
        entity.addPostData("serverId",serverId);
        entity.addPostData("gameCno",gameCno);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Sends the same notify action as the Google Play variant but forwards only cno, order_json,
     * signature and missed; no user id or adref is included.
     */
    private static HashMap<String, String> processSendOnestorePaymentResult(Context context, String url, String data){
        HashMap<String, String> postDatas = NewNetworkService.parseRequestPostData(data);

        String cno = postDatas.get("cno");
        String orderJson = postDatas.get("order_json");
        String signature = postDatas.get("signature");
        String missed = postDatas.get("missed");

        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, "enplatPay", "notify");
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        entity.addPostData("payChannel", "onestore");
        entity.addPostData("orderJson",orderJson);
        entity.addPostData("signature",signature);
        entity.addPostData("cno",cno);
        entity.addPostData("missed",missed);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("url", R2Constants.getURL(context));
        result.put("data", entity.toRequestPostParameters());

        return result;
    }

    /**
     * Splits the body on '&' and then each pair on '='. A pair is kept only when that gives
     * exactly two parts, and only the value is URL-decoded as UTF-8. For example,
     * "a=1&b=x%3Dy&c=&d=e=f" yields a→"1" and b→"x=y". "c=" splits to one part because trailing
     * empties are dropped, and "d=e=f" splits to three, so both are skipped. A repeated name keeps
     * its last value.
     */
    private static HashMap<String, String> parseRequestPostData(String postData) {

        HashMap<String, String> result = new HashMap<String, String>();

        try {
            String[] datas = postData.split("&");

            int dataLength = datas.length;
            if (dataLength > 0) {

                for (int i = 0; i < dataLength; i++) {
                    String pair = datas[i];
                    // Skips the empty pieces left by a leading, trailing or doubled '&'.
                    if (TextUtils.isEmpty(pair)) {
                        continue;
                    }

                    String[] param = pair.split("=");
                    if (param.length == 2) {

                        String paramName = param[0];
                        String paramValue = param[1];
                        //values are url encoded
                        paramValue = URLDecoder.decode(paramValue, "utf-8");
                        result.put(paramName, paramValue);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
