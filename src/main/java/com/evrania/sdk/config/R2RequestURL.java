package com.evrania.sdk.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * The per-endpoint URLs: R2_SERVER_URL plus the path. In the unified format NewNetworkService
 * picks its handler by these path suffixes.
 */
public enum R2RequestURL {
    GAME_INIT("/api/enplatStart"),
    DEVICE_ACTIVATION("/api/active"),
    ADJUST_ACTIVATION("/api/adjustActive"),
    LOGIN("/api/login"),
    REGISTER("/api/signup"),
    BIND_R2_ACCOUNT("/api/bindUser"),
    QUERY_IDS_RELATIONSHIP("/api/bindQuery"),
    BIND_THIRD_PARTY_UID_TO_R2_UID("/api/bind"),
    UNBIND_THIRD_PARTY_UID_TO_R2_UID("/api/unbind"),
    GAME_LOGIN("/api/gameLogin"),
    GAME_CREATE_ROLE("/api/createRole"),
    GAME_ROLE_LIST("/api/roleList"),
    AD_IMAGE_INFO("/ad/info"),
    INVITE_REPORT("/invite/report");

    private final String path;

    R2RequestURL(String path) {
        this.path = path;
    }

    /**
     * "" when R2_SERVER_URL is not set, so the request is not sent.
     */
    public String getUrl(Context context) {
        return url(context, path);
    }

    static String url(Context context, String path) {
        String base = R2Constants.getServerUrl(context);
        return TextUtils.isEmpty(base) ? "" : base + path;
    }
}
