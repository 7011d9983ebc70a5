// Stand-in for the Facebook Android SDK's GraphRequest: not the real SDK. executeAndWait answers
// /me, /me/friends, /me/apprequests and DELETE /<request id> from StandInGraph, with pages of
// "limit" entries (default 25) and an "after" cursor; the last page has no "next".
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
    }

    public GraphResponse executeAndWait() {
        try {
            return answer();
        } catch (JSONException e) {
            return error(1, "GraphMethodException", e.getMessage());
        }
    }

    private GraphResponse answer() throws JSONException {
        // Only the expiry and the user id are checked here, never the token string itself; the
        // Graph API also answers an invalid token with code 190 and OAuthException.
        if (accessToken == null || accessToken.isExpired()
                || StandInGraph.nameOf(accessToken.getUserId()) == null) {
            return error(190, "OAuthException", "An active access token must be used");
        }
        String me = accessToken.getUserId();
        if (httpMethod == HttpMethod.DELETE) {
            String id = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if (!StandInGraph.deleteRequest(id, me)) {
                return error(100, "GraphMethodException", "Object with ID '" + id + "' does not exist");
            }
            return new GraphResponse(this, new JSONObject().put("success", true), null);
        }
        switch (graphPath) {
            case "/me":
                return new GraphResponse(this, StandInGraph.user(me), null);
            case "/me/friends":
                List<JSONObject> friends = new ArrayList<>();
                for (String id : StandInGraph.friendsOf(me)) {
                    friends.add(StandInGraph.user(id));
                }
                return page(friends);
            case "/me/apprequests":
                return page(StandInGraph.requestsTo(me));
            default:
                return error(2500, "OAuthException", "Unknown path components: " + graphPath);
        }
    }

    private GraphResponse page(List<JSONObject> all) throws JSONException {
        int limit = Integer.parseInt(parameters.getString("limit", "25"));
        int after = Integer.parseInt(parameters.getString("after", "0"));
        int end = Math.min(all.size(), after + limit);
        JSONArray data = new JSONArray();
        for (int i = after; i < end; i++) {
            data.put(all.get(i));
        }
        JSONObject json = new JSONObject().put("data", data);
        if (end < all.size()) {
            // The cursor here is the plain index of the next entry, and next is a bare path with a
            // query, where the Graph API gives opaque cursor strings and a full URL.
            json.put("paging", new JSONObject()
                    .put("cursors", new JSONObject().put("after", String.valueOf(end)))
                    .put("next", graphPath + "?limit=" + limit + "&after=" + end));
        }
        return new GraphResponse(this, json, null);
    }

    /** The request for the page after the one this response holds, or null on the last page. */
    GraphRequest next(JSONObject json) {
        JSONObject paging = json == null ? null : json.optJSONObject("paging");
        if (paging == null || !paging.has("next")) {
            return null;
        }
        Bundle nextParameters = new Bundle(parameters);
        nextParameters.putString("after", paging.optJSONObject("cursors").optString("after"));
        return new GraphRequest(accessToken, graphPath, nextParameters, httpMethod);
    }

    private GraphResponse error(int code, String type, String message) {
        return new GraphResponse(this, null, new FacebookRequestError(code, type, message));
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + ", parameters: " + parameters + "}";
    }
}
