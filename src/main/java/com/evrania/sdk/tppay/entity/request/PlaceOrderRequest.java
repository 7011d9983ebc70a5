/*
 * Turns a PayData into the tppay place-order request, copying its seven fields under the server's
 * field names after the common fields and posting to the tppay place-order URL.
 */
package com.evrania.sdk.tppay.entity.request;

import android.content.Context;

import com.evrania.sdk.config.R2PayRequestURL;
import com.evrania.sdk.tppay.entity.PayData;
import com.evrania.sdk.tppay.utils.RequestParamsMap;

public class PlaceOrderRequest extends BaseRequest {
    private static final String _USERID = "userid";
    private static final String _PRODUCTID = "productId";
    /**
     * Server and role ids go under the short names "server" and "role", as in the Google Play
     * order request.
     */
    private static final String _SERVERID = "server";
    private static final String _ROLEID = "role";
    private static final String _PAYMENT_COUNTRY = "paymentCountry";
    private static final String _EXTRA_DATA = "extraData";
    private static final String _GAME_CNO = "game_cno";

    private PayData payData;

    public PlaceOrderRequest(Context context, PayData payData) {
        super(context);
        this.payData = payData;
    }

    @Override
    protected void buildRequestParams(RequestParamsMap params) {
        // payData must be non-null, since every line calls a getter on it; unset PayData fields
        // reach put as null.
        params.put(_USERID, payData.getUserId());
        params.put(_PRODUCTID, payData.getProductId());
        params.put(_SERVERID, payData.getServerId());
        params.put(_ROLEID, payData.getRoleId());
        params.put(_PAYMENT_COUNTRY, payData.getPaymentCountry());
        params.put(_EXTRA_DATA, payData.getExtraData());
        params.put(_GAME_CNO, payData.getGameCno());
    }

    @Override
    public String getRequestUrl() {
        return R2PayRequestURL.getTppayPlaceOrderUrl(ctx);
    }
}
