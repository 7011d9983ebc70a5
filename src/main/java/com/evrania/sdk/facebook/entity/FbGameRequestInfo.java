/*
 * Parses one received game request from its Graph API JSON object into plain fields, with the
 * sender and recipient as FbUserInfo. Missing string keys become empty strings, while requestId,
 * sender and recipient stay null when their source is absent.
 */
package com.evrania.sdk.facebook.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class FbGameRequestInfo {

    private String createdTime; // "created_time"
    private String requestId; // part of "id" before the first '_'
    private String uniqueRequestId; // "id"
    private String data; // "data"
    private String message; // "message"
    private FbUserInfo sender; // "from"
    private FbUserInfo recipient; // "to"

    /**
     * All parsing happens here, and there are no setters, so the fields are fixed after
     * construction.
     */
    public FbGameRequestInfo(JSONObject gameRequestInfoJSON) {
        parseGameRequestInfoJSON(gameRequestInfoJSON);
    }

    private void parseGameRequestInfoJSON(JSONObject gameRequestInfoJSON) {
        this.createdTime = gameRequestInfoJSON.optString("created_time", "");
        this.data = gameRequestInfoJSON.optString("data", "");
        this.message = gameRequestInfoJSON.optString("message", "");
        // The id must be read before resolveRequestId, which derives requestId from it.
        this.uniqueRequestId = gameRequestInfoJSON.optString("id", "");
        resolveRequestId(this.uniqueRequestId);
        resolveSender(gameRequestInfoJSON);
        resolveRecipient(gameRequestInfoJSON);
    }



    /**
     * Keeps the text before the first underscore: "123_456" gives "123", an id with no underscore
     * is kept whole, and "_456" gives an empty string. An empty id leaves requestId null rather
     * than empty.
     */
    private void resolveRequestId(String uniqueRequestId) {
        if (!TextUtils.isEmpty(uniqueRequestId)) {
            // the request id is the part before the first '_'
            String[] separate = uniqueRequestId.split("_");
            if (separate != null && separate.length > 0) {
                this.requestId = separate[0];
            }
        }
    }

    private void resolveSender(JSONObject gameRequestInfoJSON) {
        // optJSONObject returns null when "from" is missing or is not an object, which leaves
        // sender null. Inside it, a missing id or name becomes an empty string.
        JSONObject sender = gameRequestInfoJSON.optJSONObject("from");
        if (sender != null) {
            this.sender = new FbUserInfo(sender.optString("id", ""), sender.optString("name", ""));
        }
    }

    private void resolveRecipient(JSONObject gameRequestInfoJSON) {
        // Follows the same rules as resolveSender, applied to the "to" object.
        JSONObject recipient = gameRequestInfoJSON.optJSONObject("to");
        if (recipient != null) {
            this.recipient = new FbUserInfo(recipient.optString("id", ""), recipient.optString("name", ""));
        }
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUniqueRequestId() {
        return uniqueRequestId;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public FbUserInfo getSender() {
        return sender;
    }

    public FbUserInfo getRecipient() {
        return recipient;
    }

    @Override
    public String toString() {
        return "FbGameRequestInfo{" +
                "createdTime='" + createdTime + '\'' +
                ", requestId='" + requestId + '\'' +
                ", uniqueRequestId='" + uniqueRequestId + '\'' +
                ", data='" + data + '\'' +
                ", message='" + message + '\'' +
                ", sender=" + sender +
                ", recipient=" + recipient +
                '}';
    }
}
