package com.evrania.sdk.google.games.entity;

/**
 * The Play Games account bound to an R2 account. Note the constructor order: name first, then id.
 */
public class R2GoogleGamesLoginResult extends GoogleGamesUserInfo {

    public R2GoogleGamesLoginResult(String name, String userId) {
        super(name, userId);
    }
}
