/*
 * Shows a modal spinner: an AlertDialog that gets a transparent FrameLayout with a centred
 * ProgressBar, returned so the caller can dismiss it.
 */
package com.evrania.sdk.r2api.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AlertDialogHelper {
    /**
     * Needs the UI thread and a live Activity, which the Builder uses for the dialog window; the
     * FrameLayout and ProgressBar use the application context. Only outside touches are disabled,
     * so the back key can still cancel it.
     */
    public static AlertDialog show(Activity mainAct) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        FrameLayout frameLayout = new FrameLayout(mainAct.getApplicationContext());
        frameLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));

        ProgressBar progressBar = new ProgressBar(mainAct.getApplicationContext());
        progressBar.setLayoutParams(params);

        frameLayout.addView(progressBar);

        AlertDialog dialog = new AlertDialog.Builder(mainAct).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Added after show(), once the dialog has built its own content, and sized to fill the
        // window.
        dialog.addContentView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }
}
