/*
 * Builds a map from product id to ProductInfo out of a data object whose "prices" key holds an
 * array of objects with an id and a price. Country and currency are read once from the data object
 * and copied into every entry, so parseData must set them before it walks the array.
 */
package com.evrania.sdk.tppay.entity.response;

import android.text.TextUtils;

import com.evrania.sdk.tppay.entity.ProductInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAffordableProductsResponse extends BaseResponse{

    private static final String _COUNTRY = "country";
    private static final String _CURRENCY = "currency";
    private static final String _PRODUCTS = "prices";
    private static final String _ID = "id";
    private static final String _PRICE = "price";

    private String country;
    private String currency;
    private Map<String, ProductInfo> productsInfo;

    public GetAffordableProductsResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSONObject dataJSON) {
        country = dataJSON.optString(_COUNTRY, "");
        currency = dataJSON.optString(_CURRENCY, "");
        JSONArray productsJSON = dataJSON.optJSONArray(_PRODUCTS);
        if (productsJSON != null) {
            parseProductsJSON(productsJSON);
        }
    }

    private void parseProductsJSON(JSONArray productsJSON) {
        // Left null when "prices" is absent or is not an array, so getProductsInfo can return
        // null.
        productsInfo = new HashMap<>();
        // Entries without an id are skipped, and a repeated id replaces the earlier entry; for
        // example [{"id":"p1","price":"0.99"},{"price":"1.99"}] yields one entry, p1, with price
        // "0.99".
        for (int index = 0; index < productsJSON.length(); index++) {
            try {
                JSONObject productJSON = (JSONObject) productsJSON.get(index);
                String productId = productJSON.optString(_ID, "");
                String productPrice = productJSON.optString(_PRICE, "");

                if (!TextUtils.isEmpty(productId)) {
                    productsInfo.put(productId, new ProductInfo(productId, country, currency, productPrice));
                }

            } catch (JSONException e) {
                // An element that get rejects is printed and skipped, and the rest of the array is
                // still read.
                e.printStackTrace();
            }
        }
    }

    public Map<String, ProductInfo> getProductsInfo() {
        return productsInfo;
    }
}
