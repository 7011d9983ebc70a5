/*
 * Loads received game requests through FbGetAllReceivedGameRequestsTask, whose completion delivers
 * a list of Graph responses. The responses are merged into one FbGraphResponse. Without an error,
 * each data object taken from its JSON responses is parsed into an FbGameRequestInfo and the list
 * goes to onSuccess; otherwise the FbError goes to onError. Each item's getUniqueRequestId is the
 * id that FbDeleteGameRequest takes.
 */
package com.evrania.sdk.facebook.operation;

import com.facebook.GraphResponse;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbGameRequestInfo;
import com.evrania.sdk.facebook.task.FbGetAllReceivedGameRequestsTask;
import com.evrania.sdk.facebook.util.FbGraphResponse;
import com.evrania.sdk.facebook.util.FbGraphResponseUtil;
import com.evrania.sdk.facebook.util.FbLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FbGetAllReceivedGameRequests {

    private FbICallback<List<FbGameRequestInfo>> callback;

    /**
     * The callback is kept in a field because the task's completion handler reports through it
     * later; reusing one instance overwrites the earlier callback.
     */
    public void work(FbICallback<List<FbGameRequestInfo>> callback) {
        this.callback = callback;
        getAllReceivedGameRequests();
    }

    private void getAllReceivedGameRequests() {
        FbLogger.d("FbGetAllReceivedGameRequests getAllReceivedGameRequests() called");

        FbGetAllReceivedGameRequestsTask task = new FbGetAllReceivedGameRequestsTask(new TaskCallback<List<GraphResponse>>() {
            @Override
            public void onCancel() {
                FbLogger.d("FbGetAllReceivedGameRequestsTask onCancel() called");
            }

            @Override
            public void onCompleted(List<GraphResponse> responses) {
                FbLogger.e("FbGetAllReceivedGameRequestsTask onCompleted() called, responses : " + responses);
                FbGraphResponse fbGraphResponse = FbGraphResponseUtil.getFbGraphResponse(responses);
                parseFbGraphResponse(fbGraphResponse);
            }
        });

        task.execute();
    }

    private void parseFbGraphResponse(FbGraphResponse fbGraphResponse) {
        FbLogger.d("FbGetAllReceivedGameRequests parseFbGraphResponse() called");
        // An error in the merged response skips parsing entirely, so no partial list is delivered.
        FbError fbError = fbGraphResponse.getError();
        if (fbError == null) {
            FbLogger.d("FbGraphResponse is successfully");
            List<JSONObject> dataJSONs = FbGraphResponseUtil.getDataFromValidJSONResponses(fbGraphResponse.getResponseJSONs());
            List<FbGameRequestInfo> fbGameRequestInfos = resolveResult(dataJSONs);
            finishOnSuccess(fbGameRequestInfos);
        } else {
            FbLogger.d("FbGraphResponse is error : " + fbError);
            finishOnError(fbError);
        }
    }

    /**
     * Builds one FbGameRequestInfo per data object, in input order. Absent string fields become
     * empty strings, so incomplete objects still produce entries. No data gives an empty list,
     * which is passed to onSuccess.
     */
    private List<FbGameRequestInfo> resolveResult(List<JSONObject> dataJSONs) {
        List<FbGameRequestInfo> fbGameRequestInfos = new ArrayList<>();
        for (JSONObject jsonObject : dataJSONs) {
            FbGameRequestInfo fbGameRequestInfo = new FbGameRequestInfo(jsonObject);
            fbGameRequestInfos.add(fbGameRequestInfo);
        }
        return fbGameRequestInfos;
    }

    private void finishOnSuccess(List<FbGameRequestInfo> fbGameRequestInfos) {
        FbLogger.d("FbGetAllReceivedGameRequests finishOnSuccess() called, fbGameRequestInfos : " + fbGameRequestInfos);
        // A null callback means the parsed list is only logged.
        if (callback != null) {
            callback.onSuccess(fbGameRequestInfos);
        }
    }

    private void finishOnError(FbError fbError) {
        FbLogger.e("FbGetAllReceivedGameRequests finishOnError() called, error : " + fbError);
        if (callback != null) {
            callback.onError(fbError);
        }
    }
}
