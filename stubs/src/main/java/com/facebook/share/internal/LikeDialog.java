// Stand-in for the Facebook Android SDK's LikeDialog: not the real SDK. The code asks no result of
// a like, so the stand-in only tells the user what was liked.
package com.facebook.share.internal;

import android.app.Activity;
import android.app.AlertDialog;

public class LikeDialog {

    private final Activity activity;

    public LikeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(LikeContent content) {
        new AlertDialog.Builder(activity)
                .setTitle("Facebook (stand-in)")
                .setMessage("You like the " + content.getObjectType() + " " + content.getObjectId() + ".")
                .setPositiveButton("OK", null)
                .show();
    }
}
