/*
 * Deletes one received game request by its full id through FbDeleteGameRequestTask and turns the
 * Graph response into one callback. It calls onSuccess(null) when the converted response carries
 * no FbError, and onError otherwise. The constructor fixes the id, and work supplies the callback
 * and starts the task.
 */
package com.evrania.sdk.facebook.operation;

import com.facebook.GraphResponse;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.task.FbDeleteGameRequestTask;
import com.evrania.sdk.facebook.util.FbGraphResponse;
import com.evrania.sdk.facebook.util.FbGraphResponseUtil;
import com.evrania.sdk.facebook.util.FbLogger;

public class FbDeleteGameRequest {

    private String uniqueRequestId;
    private FbICallback<Void> callback;

    public FbDeleteGameRequest(String uniqueRequestId) {
        this.uniqueRequestId = uniqueRequestId;
    }

    /**
     * The callback is stored before the task starts so the completion handler can find it; calling
     * work again on the same instance replaces it.
     */
    public void work(FbICallback<Void> callback) {
        this.callback = callback;
        deleteGameRequest();
    }

    private void deleteGameRequest() {
        FbLogger.d("FbDeleteGameRequest deleteGameRequest() called");

        FbDeleteGameRequestTask task = new FbDeleteGameRequestTask(uniqueRequestId, new TaskCallback<GraphResponse>() {
            @Override
            public void onCancel() {
                FbLogger.d("FbDeleteGameRequestTask onCancel() called");
            }

            @Override
            public void onCompleted(GraphResponse response) {
                FbLogger.e("FbDeleteGameRequestTask onCompleted() called, response : " + response);
                FbGraphResponse fbGraphResponse = FbGraphResponseUtil.getFbGraphResponse(response);
                parseFbGraphResponse(fbGraphResponse);
            }
        });

        task.execute();

    }

    private void parseFbGraphResponse(FbGraphResponse fbGraphResponse) {
        FbLogger.d("FbDeleteGameRequest parseFbGraphResponse() called");
        // Success is decided only by the absence of an error; the response body is not inspected.
        FbError fbError = fbGraphResponse.getError();
        if (fbError == null) {
            FbLogger.d("FbGraphResponse is successfully");
            finishOnSuccess();
        } else {
            FbLogger.d("FbGraphResponse is error : " + fbError);
            finishOnError(fbError);
        }
    }

    private void finishOnSuccess() {
        FbLogger.d("FbDeleteGameRequest finishOnSuccess() called");
        // A null callback is allowed, and the outcome is then only logged. The Void result is
        // passed as null.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    private void finishOnError(FbError fbError) {
        FbLogger.e("FbDeleteGameRequest finishOnError() called, error : " + fbError);
        if (callback != null) {
            callback.onError(fbError);
        }
    }


}
