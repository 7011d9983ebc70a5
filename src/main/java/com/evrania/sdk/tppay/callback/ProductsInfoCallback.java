package com.evrania.sdk.tppay.callback;

import com.evrania.sdk.tppay.entity.PayError;
import com.evrania.sdk.tppay.entity.ProductInfo;

import java.util.Map;

/**
 * The products of a payment country, keyed by product id.
 */
public interface ProductsInfoCallback {
    void onSuccess(Map<String, ProductInfo> productsInfo);

    void onError(PayError error);
}
