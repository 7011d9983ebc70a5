/*
 * Marks errors from the bind step of GoogleGamesBindCallback. It adds nothing beyond
 * GoogleGamesError's code and message.
 */
package com.evrania.sdk.google.games.entity;

public class R2GoogleGamesBindError extends GoogleGamesError {

    public R2GoogleGamesBindError(int code, String msg) {
        super(code, msg);
    }
}
