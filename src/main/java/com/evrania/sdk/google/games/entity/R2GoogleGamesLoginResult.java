package com.evrania.sdk.google.games.entity;

/**
 * The Play Games account bound to an R2 account. Note the constructor order: name first, then id.
 */
public class R2GoogleGamesLoginResult {

    private final String name;
    private final String userId;

    public R2GoogleGamesLoginResult(String name, String userId) {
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
        return "R2GoogleGamesLoginResult{name='" + name + "', userId='" + userId + "'}";
    }
}
