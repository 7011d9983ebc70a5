/*
 * Adapts the engine's bridge calls to the evrania R2SDK. Each public entry checks its JSON
 * arguments, queues the SDK call on the activity's UI thread through runOnUi, and turns the SDK's
 * callback into one DalravexSDK.SendMessage. Login stores the R2 uid in _uid, and role reports,
 * payments, role lists and several Call methods pass it back to the SDK. Logout and a logout from
 * account management clear it, so those calls need a successful Login first. Call sends named
 * methods through call, and their answers come back as CallResult messages built by reply and
 * replyCode.
 */
package com.dalravex.gamesdk.platform;

import android.content.Context;
import android.os.Bundle;

import com.dalravex.gamesdk.DalravexSDK;
import com.dalravex.gamesdk.base.DalravexPlatform;
import com.dalravex.gamesdk.common.DalravexReportType;
import com.dalravex.gamesdk.common.DalravexResultCode;
import com.dalravex.gamesdk.common.DalravexResultType;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.acct.AcctCallback;
import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.R2OrderInfo;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.google.iab.R2GoogleIabApi;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.ad.R2AdCallback;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.track.R2TrackApi;
import com.evrania.sdk.track.TrackEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The platform that joins the engine bridge to com.evrania.sdk. Engine calls may come off the UI
 * thread, so each R2SDK call runs on the activity's UI thread; results go back through
 * DalravexSDK.SendMessage as (result type, result code, JSON).
 */
public class R2Platform extends DalravexPlatform {
    /**
     * R2 uid of the logged-in account. It is empty before Login succeeds and after Logout or an
     * account-management logout, so calls made then send an empty uid.
     */
    private String _uid = "";

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The SDK is set up with the application and the Google billing helper with the activity;
        // onDestroy releases only the billing helper.
        R2SDK.initApp(_activity.getApplication());
        R2GoogleIabApi.onCreate(_activity);
    }

    @Override
    public void onDestroy() {
        R2GoogleIabApi.onDestroy(_activity);
    }

    @Override
    public void onResume() {
        // Resume and pause go to tracking with an empty event each time.
        R2TrackApi.getInstance().onResume(_activity, new TrackEvent());
    }

    @Override
    public void onPause() {
        R2TrackApi.getInstance().onPause(_activity, new TrackEvent());
    }

    @Override
    public void Init(final JSONObject json) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Tracking is set up with the engine's JSON before the game init. Init reports
                // Success as soon as both calls return, without waiting for any SDK result.
                R2TrackApi.getInstance().init(_activity, json);
                R2SDK.getGameInit(_activity);
                send(DalravexResultType.Init, DalravexResultCode.Success, null);
            }
        });
    }

    @Override
    public void Login() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                login();
            }
        });
    }

    private void login() {
        R2SDK.loginWithUI(_activity, new R2APICallback<ResponseLoginData>() {
            @Override
            public void onCompleted(int code, String msg, ResponseLoginData data) {
                // Success needs both the OK code and non-null data; an OK code with null data
                // still reports SystemError with that code and message. _uid is set before the
                // reply goes out.
                if (code == R2SDKAPI.RESPONSE_OK && data != null) {
                    _uid = data.getR2Uid();
                    JSONObject result = new JSONObject();
                    // The linked Facebook, Google Games, Google account and Twitter uids are
                    // passed on exactly as the SDK returns them.
                    put(result, "uid", data.getR2Uid());
                    put(result, "token", data.getToken());
                    put(result, "isNew", data.isNewUser());
                    put(result, "facebookUid", data.getFBUid());
                    put(result, "googleGamesUid", data.getGPUid());
                    put(result, "googleUid", data.getGPAccountUid());
                    put(result, "twitterUid", data.getTwitterUid());
                    send(DalravexResultType.Login, DalravexResultCode.Success, result);
                } else {
                    send(DalravexResultType.Login, DalravexResultCode.SystemError, error(code, msg));
                }
            }
        });
    }

    @Override
    public void Logout() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Logs out of the SDK and tracking, then clears _uid. Success is sent without
                // waiting on any SDK callback.
                R2SDK.logout(_activity);
                R2TrackApi.getInstance().logout(_activity, new TrackEvent());
                _uid = "";
                send(DalravexResultType.Logout, DalravexResultCode.Success, null);
            }
        });
    }

    @Override
    public void SwitchAccount() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // With no saved token there is no account to manage, so the login UI opens instead
                // and its result arrives as a Login message, not SwitchUser.
                if (!R2SDKAPI.getInstance().isTokenExists(_activity)) {
                    login();
                    return;
                }
                R2SDK.launchAccountManagementUI(_activity, new AcctCallback() {
                    @Override
                    public void onCompleted(int status, String msg) {
                        // Only a logout from the management UI gets a reply: SwitchUser Success, a
                        // cleared _uid, then the login UI, whose result comes as a Login message.
                        // Any other status sends nothing.
                        if (status == AcctConstants.OP_LOG_OUT) {
                            _uid = "";
                            send(DalravexResultType.SwitchUser, DalravexResultCode.Success, null);
                            login();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void Report(final JSONObject json) {
        // A missing type becomes Invalid, which falls to the default ParamError. Every Report
        // reply, success or failure, uses result type System.
        final int type = json.optInt("type", DalravexReportType.Invalid);
        switch (type) {
            case DalravexReportType.Login:
            case DalravexReportType.EnterScene:
            case DalravexReportType.LevelUp:
            case DalravexReportType.CreateRole:
                // Role reports need the roleId and serverId keys. The check runs on the caller's
                // thread, so the ParamError goes out before any UI work is queued.
                if (!json.has("roleId") || !json.has("serverId")) {
                    send(DalravexResultType.System, DalravexResultCode.ParamError, null);
                    return;
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        reportRole(type, json);
                    }
                });
                break;
            // This report only tells tracking; unlike Logout it keeps _uid and does not log out of
            // the SDK.
            case DalravexReportType.Logout:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        R2TrackApi.getInstance().logout(_activity, new TrackEvent());
                        send(DalravexResultType.System, DalravexResultCode.Success, null);
                    }
                });
                break;
            // Answered NotEnable with no SDK call.
            case DalravexReportType.RealName:
            case DalravexReportType.Billboard:
                send(DalravexResultType.System, DalravexResultCode.NotEnable, null);
                break;
            default:
                send(DalravexResultType.System, DalravexResultCode.ParamError, null);
        }
    }

    /**
     * Sends the role to the server with the stored _uid and marks it new only for CreateRole. It
     * then records tracking: role created for CreateRole, level up for LevelUp, nothing for Login
     * or EnterScene. Tracking runs right after the server call starts, not after its reply. A
     * missing roleName, level or ext becomes an empty string through optString.
     */
    private void reportRole(final int type, JSONObject json) {
        String roleName = json.optString("roleName");
        String level = json.optString("level");
        boolean created = type == DalravexReportType.CreateRole;
        R2SDK.gameRoleAccountLogin(_activity, _uid, json.optString("roleId"), roleName, level,
                json.optString("serverId"), json.optString("ext"), created, new R2Callback<ResponseGameLoginData>() {
                    @Override
                    public void onSuccess(ResponseGameLoginData data) {
                        send(DalravexResultType.System, DalravexResultCode.Success, null);
                    }

                    @Override
                    public void onError(R2Error error) {
                        send(DalravexResultType.System, DalravexResultCode.SystemError, error(error));
                    }

                    // A cancel is reported as code -404 with message no reply, the same as the
                    // other R2Callback cancels here.
                    @Override
                    public void onCancel() {
                        send(DalravexResultType.System, DalravexResultCode.SystemError, error(-404, "no reply"));
                    }
                });
        if (created) {
            TrackEvent event = new TrackEvent();
            event.setParam(TrackEvent.EVENT_KEY_ROLE_NAME, roleName);
            R2TrackApi.getInstance().trackRoleCreated(_activity, event);
        } else if (type == DalravexReportType.LevelUp) {
            TrackEvent event = new TrackEvent();
            event.setParam(TrackEvent.EVENT_KEY_LEVEL, level);
            event.setParam(TrackEvent.EVENT_KEY_ROLE_NAME, roleName);
            R2TrackApi.getInstance().trackLevelUp(_activity, event);
        }
    }

    @Override
    public void Pay(final JSONObject json) {
        // Only productId is required; serverId, roleId, orderId and gameCno default to empty
        // strings.
        if (!json.has("productId")) {
            send(DalravexResultType.Pay, DalravexResultCode.ParamError, null);
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                R2SDK.googlePay(_activity, json.optString("productId"), json.optString("serverId"), _uid,
                        json.optString("roleId"), json.optString("orderId"), json.optString("gameCno"),
                        new GoogleIabCallback<GoogleIabResult>() {
                            @Override
                            public void onSuccess(GoogleIabResult result) {
                                // Success carries the store SKU as productId, plus the order id
                                // and the purchase token.
                                JSONObject paid = new JSONObject();
                                put(paid, "productId", result.mSku);
                                put(paid, "orderId", result.mOrderId);
                                put(paid, "token", result.mToken);
                                send(DalravexResultType.Pay, DalravexResultCode.Success, paid);
                            }

                            @Override
                            public void onCancel() {
                                send(DalravexResultType.Pay, DalravexResultCode.PayCancel, null);
                            }

                            @Override
                            public void onError(GoogleIabError error) {
                                send(DalravexResultType.Pay, DalravexResultCode.PayFail,
                                        error(error.getCode(), error.getDescription()));
                            }
                        });
            }
        });
    }

    @Override
    public void CheckCreateRoleStatus(JSONObject json) {
        // The role check is per server, so serverId is required.
        if (!json.has("serverId")) {
            send(DalravexResultType.CheckCreateRole, DalravexResultCode.ParamError, null);
            return;
        }
        final String serverId = json.optString("serverId");
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Fetches every role of _uid, then looks for one on the requested server.
                R2SDK.getGameRoleList(_activity, _uid, new R2Callback<ResponseRoleListData>() {
                    @Override
                    public void onSuccess(ResponseRoleListData data) {
                        JSONArray roles = roles(data.getRoleList());
                        boolean hasRole = false;
                        for (int i = 0; i < roles.length(); i++) {
                            JSONObject role = roles.optJSONObject(i);
                            // Entries that are not objects are skipped. serverId is compared as
                            // text: a role whose serverId is the number 1001 matches a request
                            // that gave 1001 as a number, because optString turns both into
                            // "1001".
                            hasRole |= role != null && serverId.equals(role.optString("serverId"));
                        }
                        JSONObject result = new JSONObject();
                        put(result, "roles", roles);
                        put(result, "hasRole", hasRole);
                        send(DalravexResultType.CheckCreateRole, DalravexResultCode.Success, result);
                    }

                    @Override
                    public void onError(R2Error error) {
                        send(DalravexResultType.CheckCreateRole, DalravexResultCode.SystemError, error(error));
                    }

                    @Override
                    public void onCancel() {
                        send(DalravexResultType.CheckCreateRole, DalravexResultCode.SystemError, error(-404, "no reply"));
                    }
                });
            }
        });
    }

    /** The role list as the server gave it, a JSON array or its text; empty when there is none. */
    private static JSONArray roles(String list) {
        try {
            // Null or "" is parsed as "[]". Text that is not a JSON array falls to the catch and
            // also gives an empty array, so hasRole is then false.
            return new JSONArray(list == null || list.isEmpty() ? "[]" : list);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    @Override
    public void Call(final JSONObject json) {
        // A missing method becomes "", which call does not know, so it is answered as unknown
        // method.
        final String method = json.optString("method");
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Both failures answer CallResult ParamError with the method name. The
                // JSONException comes from a required argument that is missing or of the wrong
                // type, or from the empty permissions check.
                try {
                    if (!call(method, json)) {
                        send(DalravexResultType.CallResult, DalravexResultCode.ParamError, error(method, "unknown method"));
                    }
                } catch (JSONException e) {
                    send(DalravexResultType.CallResult, DalravexResultCode.ParamError, error(method, e.getMessage()));
                }
            }
        });
    }

    /**
     * The R2SDK calls that have no entry of their own, by name, with their arguments by name.
     * False for an unknown method; a missing argument throws JSONException.
     */
    private boolean call(final String method, JSONObject args) throws JSONException {
        // Arguments read with getString, getInt or getJSONArray are required and throw before the
        // SDK call; optString ones default to "". A true return means the method has replied
        // already or will reply from a callback. Some reply at once with a fixed word (sent,
        // shown, started, opened) as soon as the SDK call returns.
        switch (method) {
            case "showAdImage":
                // Answered only when the ad is closed, with result closed.
                R2SDK.showAdImage(_activity, new R2AdCallback() {
                    @Override
                    public void onCancel() {
                        reply(method, "closed");
                    }
                });
                return true;
            case "consumeGiftCode":
                R2SDK.consumeGiftCode(_activity, args.getString("serverId"), args.getString("roleId"), args.getString("code"),
                        baseCallback(method));
                return true;
            case "reportPlayer":
                R2SDK.reportPlayer(_activity, args.getString("serverId"), args.getString("roleId"), args.optString("roleName"),
                        args.optString("type"), args.optString("reportRid"), args.optString("reportRoleId"),
                        args.optString("content"), args.optString("recordType"), baseCallback(method));
                return true;
            case "share":
                R2SDK.share(_activity, args.getString("serverId"), args.getString("roleId"), args.optString("roleName"),
                        args.optString("icon"), new R2APICallback<Void>() {
                            @Override
                            public void onCompleted(int code, String msg, Void data) {
                                // Share's code goes through replyCode: an OK code replies success,
                                // and any other code is a SystemError with the message.
                                replyCode(method, code, msg);
                            }
                        });
                return true;
            case "reportInvitation":
                R2SDK.reportInvitation(_activity, args.getString("serverId"), args.getString("roleId"), args.optString("roleName"));
                reply(method, "sent");
                return true;
            case "showAchievements":
                R2SDK.showAchievements(_activity);
                reply(method, "shown");
                return true;
            case "unlockAchievement":
                // The SDK's return value is passed back as the result unchanged; null becomes JSON
                // null in reply.
                reply(method, R2SDK.unlockAchievement(_activity, args.getString("id")));
                return true;
            case "incrementAchievement":
                reply(method, R2SDK.incrementAchievement(_activity, args.getString("id"), args.getInt("inc")));
                return true;
            case "getGoogleIabProducts":
                getGoogleIabProducts(method, args.getJSONArray("productIds"));
                return true;
            case "googlePreRegistrationBonus":
                R2SDK.googlePreRegistrationBonus(_activity, _uid, args.getString("roleId"), args.getString("serverId"),
                        args.getString("productId"), args.optString("extra"));
                reply(method, "started");
                return true;
            case "shareLinkContent":
                R2SDK.shareLinkContent(_activity, args.getString("url"), fbCallback(method));
                return true;
            case "getAllFriendsInGame":
                getAllFriendsInGame(method);
                return true;
            case "rateAppInGooglePlay":
                String packageName = args.optString("packageName");
                // An empty or missing packageName falls back to this app's own package.
                R2SDK.rateAppInGooglePlay(_activity, packageName.isEmpty() ? _activity.getPackageName() : packageName);
                reply(method, "opened");
                return true;
            case "startTppPaySA":
                R2SDK.startTppPaySA(_activity, _uid, args.getString("productId"), args.optString("productName"),
                        args.getString("roleId"), args.getString("serverId"), args.optString("extraData"), args.optString("gameCno"),
                        args.optString("payRegion"), args.optString("payChannel"), stringCallback(method));
                return true;
            case "vietnamPay":
                // The order info is built from _uid and the required serverId, roleId and
                // productId. The reply opened goes out at once, and whatever stringCallback gets
                // comes later, so one vietnamPay can give the engine two CallResult messages.
                R2SDK.vietnamPay(_activity, args.getString("url"), new R2OrderInfo(_uid, args.getString("serverId"),
                        args.getString("roleId"), args.getString("productId"), args.optString("roleName"), args.optString("roleLevel")),
                        stringCallback(method));
                reply(method, "opened");
                return true;
            case "requestPermission":
                JSONArray permissions = args.getJSONArray("permissions");
                // An empty list throws here, so Call answers ParamError with message permissions
                // is empty.
                if (permissions.length() == 0) {
                    throw new JSONException("permissions is empty");
                }
                requestPermission(method, permissions, args.optString("description"));
                return true;
            case "getFacebookName":
                reply(method, R2SDK.getFacebookName(_activity, args.getString("uid")));
                return true;
            case "getGoogleGamesName":
                reply(method, R2SDK.getGoogleGamesName(_activity, args.getString("uid")));
                return true;
            default:
                // Unknown names return false, and Call replies unknown method.
                return false;
        }
    }

    private void getGoogleIabProducts(final String method, JSONArray ids) {
        // Ids are copied as text, so a numeric id such as 42 becomes "42".
        ArrayList<String> productIds = new ArrayList<String>();
        for (int i = 0; i < ids.length(); i++) {
            productIds.add(ids.optString(i));
        }
        R2SDK.getGoogleIabProducts(_activity, productIds, new GoogleIabCallback<HashMap<String, GoogleIabProduct>>() {
            @Override
            public void onSuccess(HashMap<String, GoogleIabProduct> products) {
                // The result maps each product id the store returned to its title, price and
                // currency code. Ids the store did not return are absent.
                JSONObject result = new JSONObject();
                for (Map.Entry<String, GoogleIabProduct> e : products.entrySet()) {
                    JSONObject product = new JSONObject();
                    put(product, "title", e.getValue().getTitle());
                    put(product, "price", e.getValue().getPrice());
                    put(product, "currency", e.getValue().getPriceCurrencyCode());
                    put(result, e.getKey(), product);
                }
                reply(method, result);
            }

            @Override
            public void onCancel() {
                // -600 with cancelled is the cancel answer of the billing, Facebook and string
                // callbacks here; base-call cancels use -404 instead.
                replyCode(method, -600, "cancelled");
            }

            @Override
            public void onError(GoogleIabError error) {
                replyCode(method, error.getCode(), error.getDescription());
            }
        });
    }

    private void getAllFriendsInGame(final String method) {
        R2SDK.getAllFriendsInGame(_activity, new FbICallback<List<FbFriendInGame>>() {
            @Override
            public void onSuccess(List<FbFriendInGame> friends) {
                // Each friend becomes an object with id, name and image, in the order the SDK
                // listed them.
                JSONArray result = new JSONArray();
                for (FbFriendInGame friend : friends) {
                    JSONObject f = new JSONObject();
                    put(f, "id", friend.getUserId());
                    put(f, "name", friend.getName());
                    put(f, "image", friend.getImage());
                    result.put(f);
                }
                reply(method, result);
            }

            @Override
            public void onCancel() {
                replyCode(method, -600, "cancelled");
            }

            @Override
            public void onError(FbError error) {
                replyCode(method, error.getCode(), error.getMessage());
            }
        });
    }

    private void requestPermission(final String method, JSONArray permissions, String description) {
        String[] names = new String[permissions.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.optString(i);
        }
        R2SDK.requestPermission(_activity, names, description, new R2RequestPermissionCallback() {
            @Override
            public void onGranted(HashSet<String> granted) {
                // Granted permissions come back as a JSON array of their names, in the set's
                // iteration order.
                reply(method, new JSONArray(granted));
            }

            @Override
            public void onDenied() {
                // A denial is answered as code -1, which replyCode treats as a failure.
                replyCode(method, -1, "denied");
            }
        });
    }

    /**
     * Used by consumeGiftCode and reportPlayer. Success replies success; an error's string code
     * goes through code, so a non-numeric code becomes -1.
     */
    private R2Callback<ResponseBaseData> baseCallback(final String method) {
        return new R2Callback<ResponseBaseData>() {
            @Override
            public void onSuccess(ResponseBaseData data) {
                reply(method, "success");
            }

            @Override
            public void onError(R2Error error) {
                replyCode(method, code(error.getCode()), error.getDesc());
            }

            @Override
            public void onCancel() {
                replyCode(method, -404, "no reply");
            }
        };
    }

    /**
     * Used by startTppPaySA and vietnamPay. The success string is passed back unchanged as the
     * result.
     */
    private R2Callback<String> stringCallback(final String method) {
        return new R2Callback<String>() {
            @Override
            public void onSuccess(String data) {
                reply(method, data);
            }

            @Override
            public void onError(R2Error error) {
                replyCode(method, code(error.getCode()), error.getDesc());
            }

            @Override
            public void onCancel() {
                replyCode(method, -600, "cancelled");
            }
        };
    }

    /**
     * Used by shareLinkContent. Success passes back the post id.
     */
    private FbICallback<String> fbCallback(final String method) {
        return new FbICallback<String>() {
            @Override
            public void onSuccess(String postId) {
                reply(method, postId);
            }

            @Override
            public void onCancel() {
                replyCode(method, -600, "cancelled");
            }

            @Override
            public void onError(FbError error) {
                replyCode(method, error.getCode(), error.getMessage());
            }
        };
    }

    @Override
    public void Quit() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Exit goes to tracking with a null third argument, and Success is sent as soon as
                // the call returns.
                R2TrackApi.getInstance().exit(_activity, new TrackEvent(), null);
                send(DalravexResultType.System, DalravexResultCode.Success, null);
            }
        });
    }

    // ---- replies ----

    private void runOnUi(Runnable runnable) {
        // Activity.runOnUiThread runs the runnable at once when already on the UI thread, and
        // otherwise queues it.
        _activity.runOnUiThread(runnable);
    }

    private static void send(int type, int code, JSONObject message) {
        DalravexSDK.SendMessage(type, code, message);
    }

    /** (CallResult, JsonResult, {method, result}). */
    private static void reply(String method, Object result) {
        JSONObject json = new JSONObject();
        put(json, "method", method);
        // null is swapped for JSONObject.NULL because org.json removes a key put with null, so the
        // result key is always present.
        put(json, "result", result == null ? JSONObject.NULL : result);
        send(DalravexResultType.CallResult, DalravexResultCode.JsonResult, json);
    }

    /** A call's outcome with the SDK's code: JsonResult for success (200), else SystemError. */
    private static void replyCode(String method, int code, String msg) {
        // An OK code is answered like any plain success, with result success; the SDK's message
        // text is dropped.
        if (code == R2SDKAPI.RESPONSE_OK) {
            reply(method, "success");
            return;
        }
        // The failure JSON holds code, message and method, sent under SystemError.
        JSONObject json = error(code, msg);
        put(json, "method", method);
        send(DalravexResultType.CallResult, DalravexResultCode.SystemError, json);
    }

    private static JSONObject error(int code, String msg) {
        JSONObject json = new JSONObject();
        put(json, "code", code);
        // A null message becomes "" so the message key is always present.
        put(json, "message", msg == null ? "" : msg);
        return json;
    }

    /**
     * For Call's ParamError replies, which have no numeric code, only the method and message.
     */
    private static JSONObject error(String method, String msg) {
        JSONObject json = new JSONObject();
        put(json, "method", method);
        put(json, "message", msg == null ? "" : msg);
        return json;
    }

    private static JSONObject error(R2Error error) {
        return error(code(error.getCode()), error.getDesc());
    }

    /**
     * R2Error codes are strings. Anything Integer.parseInt rejects, null included, becomes -1:
     * "1003" gives 1003 and "E1" gives -1.
     */
    private static int code(String code) {
        try {
            return Integer.parseInt(code);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * org.json's checked exception, thrown for example for a null key or a non-finite number, is
     * rethrown unchecked so callers need no try.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
