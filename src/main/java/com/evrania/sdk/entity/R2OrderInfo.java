/*
 * Holds the six strings that identify a pay order: user, server, role, product, role name and role
 * level. The constructor sets them once, and there are getters but no setters. The class is
 * Serializable so it can travel as an extra, and toString prints every field for log lines.
 */
package com.evrania.sdk.entity;

import java.io.Serializable;

/**
 * The order a web pay page (R2WebActivity) is opened for; passed in an Intent, so Serializable.
 */
public class R2OrderInfo implements Serializable {
    /**
     * A fixed serialization id. Changing it makes data written with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String serverId;
    private String roleId;
    private String product_id;
    private String roleName;
    private String roleLevel;

    /**
     * Values are stored as given, with no null or empty check. The six adjacent String parameters
     * mean a swapped pair still compiles.
     */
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

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    @Override
    public String toString() {
        return "R2OrderInfo{userId='" + userId + "', serverId='" + serverId + "', roleId='" + roleId
                + "', product_id='" + product_id + "', roleName='" + roleName + "', roleLevel='" + roleLevel + "'}";
    }
}
