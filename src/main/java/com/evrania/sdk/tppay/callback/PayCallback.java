package com.evrania.sdk.tppay.callback;

/**
 * The result of R2TPPayAPI.pay: the pay page's code and message, or -404 (cancelled), -304 (no
 * response from the server), -505 (unreadable page result) or the server's error code.
 */
public interface PayCallback {
    void callback(int code, String msg);
}
