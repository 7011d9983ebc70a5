package com.evrania.sdk.network;

import android.content.Context;

/**
 * One request NetworkService sends: where, what body, and how often it is tried. Requests are
 * POSTed once unless a subclass says otherwise.
 */
public abstract class NetworkRequestData {

    public abstract String getUrl();

    /**
     * The form body, "k=v&k=v".
     */
    public abstract String getParams();

    /**
     * A readable form of the request, for the log.
     */
    public abstract String getRepresentation();

    public abstract Context getCtx();

    public String getMethod() {
        return "POST";
    }

    public int getRequestTimes() {
        return 1;
    }
}
