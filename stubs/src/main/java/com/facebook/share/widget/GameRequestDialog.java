// Stand-in for the Facebook Android SDK's GameRequestDialog: not the real SDK. It offers to send
// the request to the signed-in user's friends (the other players who signed in through the
// stand-in; none are outside the app) with Send or Cancel, and stores it in StandInGraph.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInGraph;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback manager is ignored: the buttons call the registered callback directly, not through
 * onActivityResult as in the SDK, so registerCallback must precede show.
 */
public class GameRequestDialog {

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || StandInGraph.nameOf(token.getUserId()) == null) {
            callback.onError(new FacebookException("Sign in to Facebook before sending requests"));
            return;
        }
        // Every friend becomes a recipient, with no picker as in the SDK; APP_NON_USERS always
        // ends in onError.
        final List<String> recipients = content.getFilters() == GameRequestContent.Filters.APP_NON_USERS
                ? new ArrayList<String>() : StandInGraph.friendsOf(token.getUserId());
        if (recipients.isEmpty()) {
            callback.onError(new FacebookException("No friends to send the request to"));
            return;
        }
        StringBuilder names = new StringBuilder();
        for (String id : recipients) {
            names.append(names.length() == 0 ? "" : ", ").append(StandInGraph.nameOf(id));
        }
        new AlertDialog.Builder(activity)
                .setTitle(content.getTitle() != null ? content.getTitle() : "Send a game request")
                .setMessage(content.getMessage() + "\nTo: " + names)
                .setPositiveButton("Send", (dialog, which) -> callback.onSuccess(new Result(
                        StandInGraph.sendRequest(token.getUserId(), content.getMessage(),
                                content.getData(), recipients), recipients)))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
