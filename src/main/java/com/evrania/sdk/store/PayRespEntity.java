/*
 * Carries one pay result as two plain mutable strings, the product id and the SDK order id, both
 * null until set, and is the type delivered to pay callbacks.
 */
package com.evrania.sdk.store;

/**
 * 支付返回
 */
public class PayRespEntity {
    //商品id
    private String productId;
    //订单id
    private String sdkOrderId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    @Override
    public String toString() {
        // Unset fields print as the word null inside the quotes, for example productId='null'.
        return "PayRespEntity{" +
                "productId='" + productId + '\'' +
                ", sdkOrderId='" + sdkOrderId + '\'' +
                '}';
    }
}
