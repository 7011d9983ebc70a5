package com.evrania.sdk.google.games.entity;

/**
 * A Play Games player. Note the constructor order: name first, then id.
 */
public class GoogleGamesUserInfo {

    private final String name;
    private final String userId;

    public GoogleGamesUserInfo(String name, String userId) {
        this.name = name;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name='" + name + "', userId='" + userId + "'}";
    }
}
