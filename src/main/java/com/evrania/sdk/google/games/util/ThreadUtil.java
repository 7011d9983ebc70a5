package com.evrania.sdk.google.games.util;

public class ThreadUtil {

    /**
     * The id of the calling thread, for log lines.
     */
    public static long getId() {
        return Thread.currentThread().getId();
    }
}
