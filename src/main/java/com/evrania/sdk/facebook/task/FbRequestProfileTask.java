package com.evrania.sdk.facebook.task;

import android.app.Activity;

import com.facebook.GraphResponse;
import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.util.FbGraphRequestUtil;

/**
 * Fetches the signed-in user's id and name behind a loading view that the user may cancel.
 */
public class FbRequestProfileTask extends FbAsyncTask<GraphResponse> {

    public FbRequestProfileTask(Activity activity, TaskCallback<GraphResponse> callback) {
        super(activity, true, true, callback);
    }

    @Override
    protected GraphResponse doInBackground(Void... voids) {
        return FbGraphRequestUtil.requestProfile(activity);
    }
}
