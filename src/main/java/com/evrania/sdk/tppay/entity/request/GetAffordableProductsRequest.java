/*
 * Asks tppay for the products affordable in one payment country. Its only own field,
 * paymentCountry, is added after the common fields. The URL comes from R2PayRequestURL using the
 * base class's context.
 */
package com.evrania.sdk.tppay.entity.request;

import android.content.Context;

import com.evrania.sdk.config.R2PayRequestURL;
import com.evrania.sdk.tppay.utils.RequestParamsMap;

public class GetAffordableProductsRequest extends BaseRequest {
    private static final String _PAYMENT_COUNTRY = "paymentCountry";

    private String paymentCountry;

    public GetAffordableProductsRequest(Context context, String paymentCountry) {
        super(context);
        this.paymentCountry = paymentCountry;
    }

    @Override
    protected void buildRequestParams(RequestParamsMap params) {
        params.put(_PAYMENT_COUNTRY, paymentCountry);
    }

    @Override
    public String getRequestUrl() {
        return R2PayRequestURL.getTppayAffordableProductsUrl(ctx);
    }
}
