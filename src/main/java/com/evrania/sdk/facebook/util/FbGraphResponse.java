/*
 * Turns either one GraphResponse or a list of page responses into an FbError or the JSON body. The
 * package-private constructors validate at once, so the getters only return fields set during
 * construction. A response counts as successful whenever it has a JSON object, whatever its error
 * field says. An error is built only when the JSON is missing. For a list, the first failing page
 * discards every JSON object collected so far.
 */
package com.evrania.sdk.facebook.util;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.evrania.sdk.facebook.entity.FbError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FbGraphResponse {

    private FbError error;
    private JSONObject responseJSON;
    private List<JSONObject> responseJSONs;

    FbGraphResponse(GraphResponse graphResponse) {
        validGraphResponse(graphResponse);
    }

    FbGraphResponse(List<GraphResponse> graphResponses) {
        validGraphResponses(graphResponses);
    }

    private void validGraphResponse(GraphResponse graphResponse) {
        error = parseErrorFromGraphResponse(graphResponse);
        if (error == null) {
            // When error is set, responseJSON stays null, so callers should check getError first.
            responseJSON = graphResponse.getJSONObject();
        }
    }

    /**
     * Returns null on success. Otherwise it returns -7005 for a null response and -7004 when there
     * is neither JSON nor a request error. A Graph error code is prefixed with 77 and keeps its
     * sign: 190 becomes 77190 and -1 becomes -771.
     */
    private FbError parseErrorFromGraphResponse(GraphResponse graphResponse) {
        FbError fbError = null;
        if (graphResponse == null) {
            fbError = new FbError(-7005, "GRAPH RESPONSE IS NULL");
        } else {
            JSONObject jsonObject = graphResponse.getJSONObject();
            if (jsonObject == null) {
                FacebookRequestError requestError = graphResponse.getError();
                if (requestError == null) {
                    fbError = new FbError(-7004, "GRAPH RESPONSE ERROR IS NULL");
                } else {
                    int errorCode = requestError.getErrorCode();
                    try {
                        if (errorCode < 0) {
                            errorCode = Integer.parseInt("-77" + -errorCode);
                        } else {
                            errorCode = Integer.parseInt("77" + errorCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = requestError.getErrorCode();
                    }
                    fbError = new FbError(errorCode, requestError.toString());
                }
            }
        }

        return fbError;
    }

    private void validGraphResponses(List<GraphResponse> graphResponses) {
        responseJSONs = new ArrayList<>();
        for (GraphResponse graphResponse : graphResponses) {
            error = parseErrorFromGraphResponse(graphResponse);
            if (error != null) {
                // On failure the list becomes null rather than partial, and error holds that
                // page's error. An empty input list leaves an empty list and a null error.
                responseJSONs = null;
                break;
            }
            responseJSONs.add(graphResponse.getJSONObject());
        }
    }

    public FbError getError() {
        return error;
    }

    public JSONObject getResponseJSON() {
        return responseJSON;
    }

    public List<JSONObject> getResponseJSONs() {
        return responseJSONs;
    }
}
