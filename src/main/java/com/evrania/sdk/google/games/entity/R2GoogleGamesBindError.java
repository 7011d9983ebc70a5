package com.evrania.sdk.google.games.entity;

public class R2GoogleGamesBindError {

    private final int code;
    private final String msg;

    public R2GoogleGamesBindError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "R2GoogleGamesBindError{code=" + code + ", msg='" + msg + "'}";
    }
}
