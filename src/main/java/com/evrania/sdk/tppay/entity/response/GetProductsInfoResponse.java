/*
 * Builds a map from product id to ProductInfo out of a "prices" object whose keys are product ids
 * and whose values are prices, and stamps each entry with the country and currency read from the
 * data object.
 */
package com.evrania.sdk.tppay.entity.response;

import com.evrania.sdk.tppay.entity.ProductInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GetProductsInfoResponse extends BaseResponse{

    private static final String _COUNTRY = "country";
    private static final String _CURRENCY = "currency";
    private static final String _PRICES = "prices";

    private String country;
    private String currency;
    private Map<String, ProductInfo> productsInfo;

    public GetProductsInfoResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSONObject dataJSON) {
        country = dataJSON.optString(_COUNTRY, "");
        currency = dataJSON.optString(_CURRENCY, "");
        JSONObject pricesJSON = dataJSON.optJSONObject(_PRICES);
        if (pricesJSON != null) {
            parsePricesJSON(pricesJSON);
        }
    }

    private void parsePricesJSON(JSONObject pricesJSON) {
        // Stays null when "prices" is absent or is not an object.
        productsInfo = new HashMap<>();

        Iterator<String> keys = pricesJSON.keys();
        while (keys.hasNext()) {
            String productId = keys.next();
            // Every key is kept, even an empty one, and a numeric price such as 0.99 becomes the
            // string "0.99".
            String productPrice = pricesJSON.optString(productId, "");
            productsInfo.put(productId, new ProductInfo(productId, country, currency, productPrice));
        }
    }

    public Map<String, ProductInfo> getProductsInfo() {
        return productsInfo;
    }
}
