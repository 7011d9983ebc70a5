package com.evrania.sdk.acct;

/**
 * Result of an account screen: -1 "cancelled", 100 "logout", or 200 with a message (the bound type
 * or email, or "success").
 */
public interface AcctCallback {

    void onCompleted(int status, String msg);
}
