/*
 * Requests price info for a list of product ids in one payment country. Adds the country and the
 * joined ids to the common fields and posts to the products-info URL.
 */
package com.evrania.sdk.tppay.entity.request;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2PayRequestURL;
import com.evrania.sdk.tppay.utils.RequestParamsMap;

import java.util.List;

public class GetProductsInfoRequest extends BaseRequest {
    private static final String _PAYMENT_COUNTRY = "paymentCountry";
    private static final String _PRODUCT_IDS = "productIds";

    private List<String> productIds;
    private String paymentCountry;

    public GetProductsInfoRequest(Context context, List<String> productIds, String paymentCountry) {
        super(context);
        this.productIds = productIds;
        this.paymentCountry = paymentCountry;
    }

    @Override
    protected void buildRequestParams(RequestParamsMap params) {
        params.put(_PAYMENT_COUNTRY, paymentCountry);
        // The ids go as one comma-separated value.
        if (productIds != null) {
            // For example, ["a","b"] becomes "a,b"; an empty list gives an empty value, while a
            // null list leaves the field out.
            params.put(_PRODUCT_IDS, TextUtils.join(",", productIds));
        }
    }

    @Override
    public String getRequestUrl() {
        return R2PayRequestURL.getTppayProductsInfoUrl(ctx);
    }
}
