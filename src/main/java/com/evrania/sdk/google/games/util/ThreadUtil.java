package com.evrania.sdk.google.games.util;

/**
 * The Facebook module's ThreadUtil (getId, the calling thread's id for log lines), under the name
 * the Play Games module uses.
 */
public class ThreadUtil extends com.evrania.sdk.facebook.util.ThreadUtil {
}
