// Stand-in for Facebook's servers (not part of the real SDK): the in-memory state that the
// stand-in sign-in, GraphRequest and dialogs share. Every player who signs in through the
// stand-in is an app user and a friend of every other such player.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class StandInGraph {

    private static final Map<String, String> USERS = new LinkedHashMap<>(); // id -> name
    private static final Map<String, String> POSTS = new LinkedHashMap<>(); // post id -> text
    private static final List<JSONObject> REQUESTS = new ArrayList<>();
    private static long nextId = 1;

    private StandInGraph() {
    }

    /** The user id is derived from the name, so the same name signs in to the same account. */
    public static synchronized String signIn(String name) {
        String id = "10" + (name.trim().toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
        USERS.put(id, name.trim());
        return id;
    }

    public static synchronized String nameOf(String userId) {
        return USERS.get(userId);
    }

    /** The other players who signed in through the stand-in, in sign-in order. */
    public static synchronized List<String> friendsOf(String userId) {
        List<String> friends = new ArrayList<>(USERS.keySet());
        friends.remove(userId);
        return friends;
    }

    public static synchronized String post(String userId, String text) {
        String postId = userId + "_" + nextId++;
        POSTS.put(postId, text);
        return postId;
    }

    /** Stores one request per recipient, with the id "<request id>_<recipient id>". */
    public static synchronized String sendRequest(String fromId, String message, String data,
            List<String> recipients) {
        String requestId = String.valueOf(nextId++);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            for (String to : recipients) {
                JSONObject request = new JSONObject()
                        .put("id", requestId + "_" + to)
                        .put("created_time", format.format(new Date()))
                        .put("message", message)
                        .put("from", user(fromId))
                        .put("to", user(to));
                if (data != null) {
                    request.put("data", data);
                }
                REQUESTS.add(request);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return requestId;
    }

    public static synchronized List<JSONObject> requestsTo(String userId) {
        List<JSONObject> received = new ArrayList<>();
        for (JSONObject request : REQUESTS) {
            if (userId.equals(request.optJSONObject("to").optString("id"))) {
                received.add(request);
            }
        }
        return received;
    }

    /** Deletes a request that the user sent or received; false when there is none. */
    public static synchronized boolean deleteRequest(String id, String userId) {
        for (Iterator<JSONObject> it = REQUESTS.iterator(); it.hasNext(); ) {
            JSONObject request = it.next();
            if (request.optString("id").equals(id)
                    && (userId.equals(request.optJSONObject("to").optString("id"))
                    || userId.equals(request.optJSONObject("from").optString("id")))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    static synchronized JSONObject user(String userId) throws JSONException {
        return new JSONObject().put("id", userId).put("name", USERS.get(userId));
    }
}
