/*
 * Carries the seven string fields a game fills in for an order, with plain getters and setters and
 * no checks. PlaceOrderRequest copies each field into its own form field. toString prints every
 * field, showing unset ones as 'null'.
 */
package com.evrania.sdk.tppay.entity;

/**
 * The order a game gives to R2TPPayAPI.pay.
 */
public class PayData {
    private String userId;
    private String productId;
    private String serverId;
    private String roleId;
    private String paymentCountry;
    /**
     * Passed through unchanged as the "extraData" form field of the order; this class does not
     * parse it.
     */
    private String extraData;
    /**
     * Sent as the "game_cno" form field of the order request.
     */
    private String gameCno;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getPaymentCountry() {
        return paymentCountry;
    }

    public void setPaymentCountry(String paymentCountry) {
        this.paymentCountry = paymentCountry;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getGameCno() {
        return gameCno;
    }

    public void setGameCno(String gameCno) {
        this.gameCno = gameCno;
    }

    @Override
    public String toString() {
        return "PayData{userId='" + userId + "', productId='" + productId + "', serverId='" + serverId
                + "', roleId='" + roleId + "', paymentCountry='" + paymentCountry + "', extraData='" + extraData
                + "', gameCno='" + gameCno + "'}";
    }
}
