/*
 * Sends Graph API requests synchronously with the access token that is current at call time and
 * returns the raw GraphResponse objects. A single-page call executes one request. requestAllPages
 * executes a request, then follows each response's next-page request, collecting every page in
 * order until a response offers no next page. The profile lookup first asks for extra fields and
 * falls back to a plain id,name request when that answer is unusable. executeAndWait blocks the
 * calling thread until the response arrives.
 */
package com.evrania.sdk.facebook.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FbGraphRequestUtil {

    /**
     * 获取用户信息
     */
    private static GraphResponse requestProfileV2(Context context) {
        FbLogger.d("FbGraphRequestUtil.requestProfileV2(...) called");
        Bundle b = new Bundle();
        b.putString("fields", "id,name,ids_for_business");
        b.putString("limit", "100");
        GraphResponse graphResponse = FbGraphRequestUtil.requestSinglePage("/me", b, HttpMethod.GET);

        if (graphResponse != null) {
            FacebookRequestError error = graphResponse.getError();
            JSONObject responseGraphObject = graphResponse.getJSONObject();
            if (error != null) {
                FbLogger.e("requestProfileV2.requestError => " + error);
            } else if (responseGraphObject == null) {
                FbLogger.e("requestProfileV2.responseGraphObject = null ");
            } else {
                FbLogger.d("requestProfileV2.GraphResponse => " + graphResponse);
                String id = responseGraphObject.optString("id", "");
                if (!TextUtils.isEmpty(id)) {
                    return graphResponse;
                } else {
                    FbLogger.e("fb_user_id = null ");
                }
            }
        }

        // fall back to the basic profile request
        return requestProfile(context);
    }

    /**
     * 获取用户信息
     */
    public static GraphResponse requestProfile(Context context) {
        FbLogger.e("FbGraphRequestUtil.requestProfile() called");
        Bundle b = new Bundle();
        b.putString("fields", "id,name");
        return FbGraphRequestUtil.requestSinglePage("/me", b, HttpMethod.GET);
    }

    /**
     * 获取所有的好友邀请
     */
    public static List<GraphResponse> requestAllGameRequests() {
        FbLogger.d("FbGraphUtil requestAllGameRequests() called");
        Bundle b = new Bundle();
        // This sets the page size, not a total. requestAllPages keeps fetching pages, so with 60
        // pending requests the list would hold pages of 25, 25 and 10 items.
        b.putString("limit", "25");
        return FbGraphRequestUtil.requestAllPages("/me/apprequests", b, HttpMethod.GET);
    }

    /**
     * 获取所有玩当前游戏的好友列表
     */
    public static List<GraphResponse> requestAllFriendsInGame() {
        FbLogger.d("FbGraphUtil requestAllFriendsInGame() called");
        Bundle b = new Bundle();
        b.putString("limit", "50");
        return FbGraphRequestUtil.requestAllPages("/me/friends", b, HttpMethod.GET);
    }

    public static GraphResponse deleteGameRequest(String uniqueRequestId) {
        FbLogger.d("FbGraphUtil deleteGameRequest() called");
        // The request id is the whole path, so the DELETE targets that object directly. An empty
        // id gives the path "/" instead.
        return requestSinglePage("/" + uniqueRequestId, new Bundle(), HttpMethod.DELETE);
    }

    public static GraphResponse requestSinglePage(String graphPath, Bundle parameters, HttpMethod httpMethod) {
        // The token is read here on every call, so a login or logout that happens between calls
        // changes which user later requests run as.
        return new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, parameters, httpMethod).executeAndWait();
    }

    public static List<GraphResponse> requestAllPages(String graphPath, Bundle parameters, HttpMethod httpMethod) {
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, parameters, httpMethod);
        List<GraphResponse> responses = new ArrayList<>();
        requestAllPages(responses, graphRequest);
        return responses;
    }

    /**
     * Each page adds one level of recursion. The recursion ends when getRequestForPagedResults
     * yields no request for the next page.
     */
    private static void requestAllPages(List<GraphResponse> graphResponses, GraphRequest graphRequest) {
        if (graphRequest != null) {
            GraphResponse graphResponse = graphRequest.executeAndWait();
            // Every page's response is kept, including any that carries an error, so callers must
            // inspect each entry.
            graphResponses.add(graphResponse);
            requestAllPages(graphResponses, graphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT));
        }
    }
}
