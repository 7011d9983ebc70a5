package com.evrania.sdk.facebook.task;

import com.facebook.GraphResponse;
import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.util.FbGraphRequestUtil;

import java.util.List;

/**
 * Fetches every page of the game requests the user received. It has no activity, so no loading
 * view.
 */
public class FbGetAllReceivedGameRequestsTask extends FbAsyncTask<List<GraphResponse>> {

    public FbGetAllReceivedGameRequestsTask(TaskCallback<List<GraphResponse>> callback) {
        super(null, false, false, callback);
    }

    @Override
    protected List<GraphResponse> doInBackground(Void... voids) {
        return FbGraphRequestUtil.requestAllGameRequests();
    }
}
