package com.evrania.sdk.facebook.task;

import com.facebook.GraphResponse;
import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.util.FbGraphRequestUtil;

/**
 * Deletes one game request by its full id. It has no activity, so no loading view.
 */
public class FbDeleteGameRequestTask extends FbAsyncTask<GraphResponse> {

    private final String uniqueRequestId;

    public FbDeleteGameRequestTask(String uniqueRequestId, TaskCallback<GraphResponse> callback) {
        super(null, false, false, callback);
        this.uniqueRequestId = uniqueRequestId;
    }

    @Override
    protected GraphResponse doInBackground(Void... voids) {
        return FbGraphRequestUtil.deleteGameRequest(uniqueRequestId);
    }
}
