package com.evrania.sdk.tppay.entity.response;

import org.json.JSONObject;

public class PlaceOrderResponse extends BaseResponse {

    private static final String _PAYMENT_URL = "paymenturl";
    private static final String _PAYMENT_TYPE = "paymenttype";

    // No initializers: parseData runs inside the base constructor, before they would.
    private String paymentUrl;
    private String paymentType;

    public PlaceOrderResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSONObject dataJSON) {
        paymentUrl = dataJSON.optString(_PAYMENT_URL, "");
        paymentType = dataJSON.optString(_PAYMENT_TYPE, "");
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    /**
     * Never null when "data" was there; PayActivity shows it upper-cased as its title.
     */
    public String getPaymentType() {
        return paymentType;
    }
}
