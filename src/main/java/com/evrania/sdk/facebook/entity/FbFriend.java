/*
 * A Facebook friend held as three strings: user id, name and picture URL, set once by the
 * constructor. toString uses the runtime simple class name, so FbFriendInGame logs under its own
 * name.
 */
package com.evrania.sdk.facebook.entity;

public class FbFriend {

    private String userId;
    private String name;
    private String image;

    public FbFriend(String userId, String name, String image) {
        this.userId = userId;
        this.name = name;
        this.image = image;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{userId='" + userId + "', name='" + name + "', image='" + image + "'}";
    }
}
