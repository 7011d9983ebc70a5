/*
 * An immutable record of one product's price in a payment country, set once in the constructor and
 * read through getters. The price is kept as the given text with no number parsing, and the
 * currency is stored beside it.
 */
package com.evrania.sdk.tppay.entity;

/**
 * A product's price in the currency of a payment country.
 */
public class ProductInfo {
    private String productId;
    private String country;
    private String currency;
    private String price;

    public ProductInfo(String productId, String country, String currency, String price) {
        this.productId = productId;
        this.country = country;
        this.currency = currency;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "ProductInfo{productId='" + productId + "', country='" + country + "', currency='" + currency
                + "', price='" + price + "'}";
    }
}
