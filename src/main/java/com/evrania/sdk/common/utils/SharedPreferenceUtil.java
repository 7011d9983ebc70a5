/*
 * Wraps one private preference file. String values go through PreferencesHelper under this file's
 * name. The boolean, int and string-set entries use the SharedPreferences object directly and
 * commit synchronously. Per-id entries join a fixed prefix with the id, so each uid or product
 * gets its own key. The direct entries do nothing, or give a default, for a null context.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's own preference file, "r2_sdk_sp" (R2IABUtil and tppay DeviceInfoUtil read "adref" from
 * it too). Strings go through PreferencesHelper; getters give "" for a missing value.
 */
public class SharedPreferenceUtil {
    /**
     * Every stored value lives under this name, so changing it would leave all earlier values
     * behind in the old file.
     */
    private static final String SP_NAME = "r2_sdk_sp";

    private static final String KEY_ADREF = "adref";
    private static final String KEY_USER_TERMS = "r2_read_user_terms";
    private static final String KEY_IS_CHAT = "r2_is_chat";
    private static final String KEY_BUOY_URL = "r2_buoy_url";
    private static final String KEY_SIGN_KEY = "r2_sign_key";
    private static final String KEY_USER_ID = "r2_user_id";
    private static final String KEY_SERVER_ID = "r2_server_id";
    private static final String KEY_ROLE_ID = "r2_role_id";
    private static final String KEY_FB_ACCESS_TOKEN = "r2_fb_access_token";
    /**
     * Each prefix is joined with an id, for example uid 123 gives the key "r2_fb_name_123".
     */
    private static final String PREFIX_FB_NAME = "r2_fb_name_";
    private static final String PREFIX_GOOGLE_GAMES_NAME = "r2_gg_name_";
    private static final String PREFIX_GOOGLE_ACCOUNT_NAME = "r2_ga_name_";
    private static final String PREFIX_TWITTER_NAME = "r2_tw_name_";
    /**
     * The key is built per product id, for example "r2_product_payload_" followed by that id.
     */
    private static final String PREFIX_PRODUCT_CNO_USER = "r2_product_payload_";
    private static final String KEY_INVITE_INFO = "r2_invite_info";

    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE limits the file to this app's own user id.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return PreferencesHelper.getStringFromSharedPreferences(context, SP_NAME, key);
    }

    public static void putString(Context context, String key, String value) {
        PreferencesHelper.putStringToSharedPreferences(context, SP_NAME, key, value);
    }

    public static String getAdRef(Context context) {
        return getString(context, KEY_ADREF);
    }

    public static boolean alreadReadingUserTerms(Context context) {
        // Gives false when the flag was never saved or the context is null.
        return context != null && getSp(context).getBoolean(KEY_USER_TERMS, false);
    }

    public static void saveReadingUserTermsFlag(Context context) {
        if (context != null) {
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            getSp(context).edit().putBoolean(KEY_USER_TERMS, true).commit();
        }
    }

    public static int getIsChat(Context context) {
        // Gives 0 when the value is unset or the context is null.
        return context == null ? 0 : getSp(context).getInt(KEY_IS_CHAT, 0);
    }

    public static void putIsChat(Context context, int isChat) {
        if (context != null) {
            getSp(context).edit().putInt(KEY_IS_CHAT, isChat).commit();
        }
    }

    public static String getBuoyUrl(Context context) {
        return getString(context, KEY_BUOY_URL);
    }

    public static void putBuoyUrl(Context context, String buoyUrl) {
        putString(context, KEY_BUOY_URL, buoyUrl);
    }

    public static String getSignKey(Context context) {
        return getString(context, KEY_SIGN_KEY);
    }

    public static void putSignKey(Context context, String signKey) {
        putString(context, KEY_SIGN_KEY, signKey);
    }

    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID);
    }

    public static void putUserId(Context context, String userId) {
        putString(context, KEY_USER_ID, userId);
    }

    public static String getServerId(Context context) {
        return getString(context, KEY_SERVER_ID);
    }

    public static void putServerId(Context context, String serverId) {
        putString(context, KEY_SERVER_ID, serverId);
    }

    public static String getRoleId(Context context) {
        return getString(context, KEY_ROLE_ID);
    }

    public static void putRoleId(Context context, String roleId) {
        putString(context, KEY_ROLE_ID, roleId);
    }

    public static String getFacebookLoginAccessTokenData(Context context) {
        return getString(context, KEY_FB_ACCESS_TOKEN);
    }

    public static void putFacebookLoginAccessTokenData(Context context, String token) {
        putString(context, KEY_FB_ACCESS_TOKEN, token);
    }

    public static String getFacebookIdNameMapping(Context context, String uid) {
        // A null uid still builds a key, "r2_fb_name_null", because string concatenation prints
        // null.
        return getString(context, PREFIX_FB_NAME + uid);
    }

    public static void putFacebookIdNameMapping(Context context, String uid, String name) {
        putString(context, PREFIX_FB_NAME + uid, name);
    }

    public static String getGoogleGamesIdNameMapping(Context context, String uid) {
        return getString(context, PREFIX_GOOGLE_GAMES_NAME + uid);
    }

    public static void putGoogleGamesIdNameMapping(Context context, String uid, String name) {
        putString(context, PREFIX_GOOGLE_GAMES_NAME + uid, name);
    }

    public static String getGoogleAccountIdNameMapping(Context context, String uid) {
        return getString(context, PREFIX_GOOGLE_ACCOUNT_NAME + uid);
    }

    public static void putGoogleAccountIdNameMapping(Context context, String uid, String name) {
        putString(context, PREFIX_GOOGLE_ACCOUNT_NAME + uid, name);
    }

    public static String getTwitterAccountIdNameMapping(Context context, String uid) {
        return getString(context, PREFIX_TWITTER_NAME + uid);
    }

    public static String getProductCnoUserIdMapping(Context context, String productId) {
        return getString(context, PREFIX_PRODUCT_CNO_USER + productId);
    }

    public static void putProductCnoUserIdMapping(Context context, String productId, String payload) {
        putString(context, PREFIX_PRODUCT_CNO_USER + productId, payload);
    }

    /**
     * Returns a mutable copy, never null: callers add to it and hand it back to putInviteInfo.
     */
    public static Set<String> getInviteInfo(Context context) {
        // A null context gives an empty set instead of null.
        if (context == null) {
            return new HashSet<String>();
        }
        Set<String> stored = getSp(context).getStringSet(KEY_INVITE_INFO, null);
        // The stored set is copied because the set SharedPreferences returns must not be modified,
        // and editing it in place would not be saved reliably.
        return stored == null ? new HashSet<String>() : new HashSet<String>(stored);
    }

    public static void putInviteInfo(Context context, Set<String> inviteInfo) {
        if (context != null) {
            // The set is copied before it is stored, so later changes by the caller do not reach
            // what is committed; a null set stores an empty set.
            getSp(context).edit().putStringSet(KEY_INVITE_INFO,
                    inviteInfo == null ? new HashSet<String>() : new HashSet<String>(inviteInfo)).commit();
        }
    }
}
