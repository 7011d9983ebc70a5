/*
 * The constructor copies seven values out of a Play Billing SkuDetails into plain fields. After
 * that, the getters can be read without keeping the SkuDetails object around.
 */
package com.evrania.sdk.google.iab.entity;

import com.android.billingclient.api.SkuDetails;

/**
 * An in-app product as Google Play describes it, for the game's shop.
 */
public class GoogleIabProduct {
    private String sku;
    private String type;
    /**
     * A display string formatted by Play, currency symbol included. Use priceAmountMicros for any
     * arithmetic.
     */
    private String price;
    /**
     * Micro-units of priceCurrencyCode: 1,000,000 equal one unit, so 1990000 means 1.99.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;

    public GoogleIabProduct(SkuDetails details) {
        sku = details.getSku();
        type = details.getType();
        price = details.getPrice();
        priceAmountMicros = details.getPriceAmountMicros();
        priceCurrencyCode = details.getPriceCurrencyCode();
        title = details.getTitle();
        description = details.getDescription();
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
