package com.evrania.sdk.google.games.entity;

/**
 * A Google account. Note the constructor order: id first, then name.
 */
public class GoogleAccountInfo {

    private final String uid;
    private final String name;

    public GoogleAccountInfo(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "GoogleAccountInfo{uid='" + uid + "', name='" + name + "'}";
    }
}
