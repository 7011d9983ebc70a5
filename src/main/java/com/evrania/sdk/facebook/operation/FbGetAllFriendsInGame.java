/*
 * Fetches the user's friends in the game through FbGetAllFriendsInGameTask, which completes with a
 * list of Graph responses. These are combined into one FbGraphResponse. If it has no error, each
 * data object taken from its JSON responses becomes an FbFriendInGame, in order, and the list goes
 * to onSuccess; otherwise the FbError goes to onError. work stores the callback and then starts
 * the task, and the callback is used only when the task completes.
 */
package com.evrania.sdk.facebook.operation;

import com.facebook.GraphResponse;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.task.FbGetAllFriendsInGameTask;
import com.evrania.sdk.facebook.util.FbGraphResponse;
import com.evrania.sdk.facebook.util.FbGraphResponseUtil;
import com.evrania.sdk.facebook.util.FbLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FbGetAllFriendsInGame {

    private FbICallback<List<FbFriendInGame>> callback;

    public FbGetAllFriendsInGame() {

    }


    /**
     * Stores the callback first because the completion path reads the field; a second work call on
     * the same instance replaces it.
     */
    public void work(FbICallback<List<FbFriendInGame>> callback) {
        this.callback = callback;
        requestAllFriendsInGame();
    }

    private void requestAllFriendsInGame() {
        FbLogger.d("FbGetAllFriendsInGame requestAllFriendsInGame() called");
        FbGetAllFriendsInGameTask task = new FbGetAllFriendsInGameTask(new TaskCallback<List<GraphResponse>>() {
            @Override
            public void onCancel() {
                FbLogger.d("FbGetAllFriendsInGameTask onCancel() called");
            }

            @Override
            public void onCompleted(List<GraphResponse> response) {
                FbLogger.d("FbGetAllFriendsInGameTask onCompleted() called, responses : " + response);
                // Collapses the list of responses into one FbGraphResponse whose single error
                // field decides the outcome below.
                FbGraphResponse fbGraphResponse = FbGraphResponseUtil.getFbGraphResponse(response);
                parseFbGraphResponse(fbGraphResponse);
            }
        });

        task.execute();
    }

    private void parseFbGraphResponse(FbGraphResponse fbGraphResponse) {
        FbLogger.d("FbGetAllFriendsInGame parseFbGraphResponse() called");
        FbError fbError = fbGraphResponse.getError();
        if (fbError == null) {
            FbLogger.d("FbGraphResponse is successfully");
            List<JSONObject> dataJSONs = FbGraphResponseUtil.getDataFromValidJSONResponses(fbGraphResponse.getResponseJSONs());
            List<FbFriendInGame> fbInGameFriends = resolveResult(dataJSONs);
            finishOnSuccess(fbInGameFriends);
        } else {
            FbLogger.d("FbGraphResponse is error : " + fbError);
            finishOnError(fbError);
        }
    }

    /**
     * Maps each data object to one FbFriendInGame, in the same order. An empty input yields an
     * empty list, which is still reported through onSuccess, not as an error.
     */
    private List<FbFriendInGame> resolveResult(List<JSONObject> dataJSONs) {
        List<FbFriendInGame> fbInGameFriends = new ArrayList<>();
        for (JSONObject jsonObject : dataJSONs) {
            FbFriendInGame fbFriendInGame = new FbFriendInGame(jsonObject);
            fbInGameFriends.add(fbFriendInGame);
        }
        return fbInGameFriends;
    }

    private void finishOnSuccess(List<FbFriendInGame> fbInGameFriends) {
        FbLogger.d("FbGetAllFriendsInGame finishOnSuccess() called, fbInGameFriends : " + fbInGameFriends);
        // With a null callback the list is still built, but it is only logged.
        if (callback != null) {
            callback.onSuccess(fbInGameFriends);
        }
    }

    private void finishOnError(FbError fbError) {
        FbLogger.e("FbGetAllFriendsInGame finishOnError() called, error : " + fbError);
        if (callback != null) {
            callback.onError(fbError);
        }
    }
}
