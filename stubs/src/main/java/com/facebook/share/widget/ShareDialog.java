// Stand-in for the Facebook Android SDK's ShareDialog: not the real SDK. It asks the signed-in
// user to Post or Cancel; a post is stored in StandInGraph and its id goes to the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInGraph;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in can show every kind of content. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || StandInGraph.nameOf(token.getUserId()) == null) {
            callback.onError(new FacebookException("Sign in to Facebook before sharing"));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Share on Facebook as " + StandInGraph.nameOf(token.getUserId()))
                .setMessage(content.describe())
                .setPositiveButton("Post", (dialog, which) -> callback.onSuccess(
                        new Sharer.Result(StandInGraph.post(token.getUserId(), content.describe()))))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }
}
