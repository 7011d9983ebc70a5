/*
 * The outcome of a sent game request: the request id and the recipient id list. The list is stored
 * as passed in, so later changes by the caller show through getRecipients.
 */
package com.evrania.sdk.facebook.entity;

import java.util.List;

public class FbGameRequestResult {

    private String requestId;
    private List<String> recipients;

    public FbGameRequestResult(String requestId, List<String> recipients) {
        this.requestId = requestId;
        this.recipients = recipients;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    @Override
    public String toString() {
        return "FbGameRequestResult{requestId='" + requestId + "', recipients=" + recipients + "}";
    }
}
