package com.evrania.sdk.entity;

import java.io.Serializable;

/**
 * The order a web pay page (R2WebActivity) is opened for; passed in an Intent, so Serializable.
 */
public class R2OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String serverId;
    private String roleId;
    private String product_id;
    private String roleName;
    private String roleLevel;

    public R2OrderInfo() {
    }

    public R2OrderInfo(String userId, String serverId, String roleId, String product_id, String roleName, String roleLevel) {
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.product_id = product_id;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        return "R2OrderInfo{userId='" + userId + "', serverId='" + serverId + "', roleId='" + roleId
                + "', product_id='" + product_id + "', roleName='" + roleName + "', roleLevel='" + roleLevel + "'}";
    }
}
