/*
 * A Facebook user's identity, the result type FbCallbackRegister's login callback receives. Both
 * fields are set only by the constructor and printed by toString.
 */
package com.evrania.sdk.facebook.entity;

/**
 * A Facebook user: id first, then name.
 */
public class FbUserInfo {

    private String userId;
    private String name;

    public FbUserInfo(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FbUserInfo{userId='" + userId + "', name='" + name + "'}";
    }
}
