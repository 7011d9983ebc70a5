/*
 * Builds the Google Play place-order request. The constructor stores the purchase's ids.
 * buildRequestParams adds them under the server's field names to the common fields the base class
 * builds. getUrl picks the endpoint using the context the base class keeps.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.Context;

import com.evrania.sdk.config.R2PayRequestURL;
import com.evrania.sdk.entity.RequestParamsMap;

/**
 * Places a Google Play order on the SDK server; the reply carries the order's cno.
 */
public class R2PlaceOrder extends BaseRequest {
    /**
     * These are the wire names of the form fields; the server id is sent as "server" and the role
     * id as "role".
     */
    private static final String _PRODUCTID = "productId";
    private static final String _USERID = "userid";
    private static final String _SERVERID = "server";
    private static final String _ROLEID = "role";
    private static final String _MOBILE_TRANSID = "mobile_transid";
    private static final String _GAME_CNO = "game_cno";

    private String productId;
    private String userId;
    private String serverId;
    private String mobileTransId;
    private String roleId;
    private String gameCno;

    public R2PlaceOrder(Context context, String productId, String userId, String serverId,
                        String mobileTransId, String roleId, String gameCno) {
        super(context);
        this.productId = productId;
        this.userId = userId;
        this.serverId = serverId;
        this.mobileTransId = mobileTransId;
        this.roleId = roleId;
        this.gameCno = gameCno;
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        // The base map is built first, so the order fields are added beside the common ones
        // instead of starting from an empty map.
        RequestParamsMap params = super.buildRequestParams();
        params.put(_PRODUCTID, productId);
        params.put(_USERID, userId);
        params.put(_SERVERID, serverId);
        params.put(_ROLEID, roleId);
        params.put(_MOBILE_TRANSID, mobileTransId);
        params.put(_GAME_CNO, gameCno);
        return params;
    }

    @Override
    public String getUrl() {
        // ctx is the context stored by the base class constructor.
        return R2PayRequestURL.getGooglePlayPlaceOrderUrl(ctx);
    }
}
