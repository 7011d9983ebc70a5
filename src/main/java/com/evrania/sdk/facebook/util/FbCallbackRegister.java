/*
 * A single process-wide instance with three volatile slots: one for the login callback, one for
 * share and one for game requests. Each slot holds at most one callback, because registering
 * replaces the previous one and unregistering sets it to null. volatile lets a callback written on
 * one thread be seen by a getter on another without locks.
 */
package com.evrania.sdk.facebook.util;

import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbGameRequestResult;
import com.evrania.sdk.facebook.entity.FbUserInfo;

/**
 * Holds the callback of the operation that FbUtilActivity runs, one slot per kind: the launcher
 * registers it, the operation reads it and unregisters it when done.
 */
public class FbCallbackRegister {

    /**
     * Created when the class is loaded, so getInstance needs no locking and always returns this
     * same object.
     */
    private static final FbCallbackRegister INSTANCE = new FbCallbackRegister();

    private volatile FbICallback<FbUserInfo> loginCallback;
    private volatile FbICallback<String> shareCallback;
    private volatile FbICallback<FbGameRequestResult> sendGameRequestCallback;

    private FbCallbackRegister() {
    }

    public static FbCallbackRegister getInstance() {
        return INSTANCE;
    }

    /**
     * Overwrites any earlier login callback, so getLoginCallback only ever returns the most
     * recently registered one.
     */
    public void registerLoginCallback(FbICallback<FbUserInfo> callback) {
        loginCallback = callback;
    }

    /**
     * Returns null before any registration and after unregisterLoginCallback, so callers must
     * check for null before use. The share and game-request getters behave the same way.
     */
    public FbICallback<FbUserInfo> getLoginCallback() {
        return loginCallback;
    }

    public void unregisterLoginCallback() {
        loginCallback = null;
    }

    public void registerShareCallback(FbICallback<String> callback) {
        shareCallback = callback;
    }

    public FbICallback<String> getShareCallback() {
        return shareCallback;
    }

    public void unregisterShareCallback() {
        shareCallback = null;
    }

    public void registerSendGameRequestCallback(FbICallback<FbGameRequestResult> callback) {
        sendGameRequestCallback = callback;
    }

    public FbICallback<FbGameRequestResult> getSendGameRequestCallback() {
        return sendGameRequestCallback;
    }

    public void unregisterSendGameRequestCallback() {
        sendGameRequestCallback = null;
    }
}
