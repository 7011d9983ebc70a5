/*
 * Holds the ids of a payment request (product, SDK order, server, role and user) as plain get/set
 * pairs with no checks, so any of them may be null.
 */
package com.evrania.sdk.store;

/**
 * 支付请求
 */
public class PayReqEntity {
    //商品id
    private String productId;
    //订单id
    private String sdkOrderId;
    //服务器id
    private String serverId;
    //角色id
    private String roleId;
    //用户id
    private String userId;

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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so in a log an empty id shows as '' and an unset
        // one as 'null', which tells the two apart.
        return "PayReqEntity{" +
                "productId='" + productId + '\'' +
                ", sdkOrderId='" + sdkOrderId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
