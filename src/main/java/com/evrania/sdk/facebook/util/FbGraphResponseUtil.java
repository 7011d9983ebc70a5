/*
 * Static helpers over Graph API replies. The two getFbGraphResponse overloads wrap either a single
 * response or a list of pages. getDataFromValidJSONResponses flattens the "data" arrays of several
 * page JSONs into one list.
 */
package com.evrania.sdk.facebook.util;

import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FbGraphResponseUtil {

    public static FbGraphResponse getFbGraphResponse(GraphResponse graphResponse) {
        return new FbGraphResponse(graphResponse);
    }

    public static FbGraphResponse getFbGraphResponse(List<GraphResponse> graphResponses) {
        return new FbGraphResponse(graphResponses);
    }

    /**
     * The "data" objects of every page, in page order. Pages without data add nothing, so the
     * result is never null.
     */
    public static List<JSONObject> getDataFromValidJSONResponses(List<JSONObject> responseJSONs) {
        List<JSONObject> dataJSONs = new ArrayList<>();
        if (responseJSONs == null) {
            return dataJSONs;
        }
        for (JSONObject responseJSON : responseJSONs) {
            // A null page, or one whose "data" is missing or not an array, is skipped and the
            // remaining pages are still read.
            JSONArray data = responseJSON == null ? null : responseJSON.optJSONArray("data");
            if (data == null) {
                continue;
            }
            for (int i = 0; i < data.length(); i++) {
                // Array entries that are not JSON objects give null from optJSONObject and are
                // dropped. For example, pages holding 2 and 3 objects produce a list of 5.
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    dataJSONs.add(item);
                }
            }
        }
        return dataJSONs;
    }
}
