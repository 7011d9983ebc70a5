/*
 * Shows a blocking spinner dialog over an activity. The constructor builds a centred ProgressBar
 * inside a transparent FrameLayout and an empty AlertDialog. show() then places that spinner into
 * the dialog's window. A dismissal from any source is passed on to the listener set through
 * setOnDismissListener.
 */
package com.evrania.sdk.r2api.executor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class R2ProgressDialog implements R2ProgressView {

    private AlertDialog mAlertDialog;
    private FrameLayout mFrameLayout;
    private R2ProgressView.OnDismissListener mOnDismissListener;

    public R2ProgressDialog(Activity act) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT );
        layoutParams.gravity = Gravity.CENTER;
        mFrameLayout = new FrameLayout(act.getApplicationContext());
        mFrameLayout.setBackground( new ColorDrawable(Color.TRANSPARENT) );
        ProgressBar progressBar = new ProgressBar(act.getApplicationContext());
        progressBar.setLayoutParams(layoutParams);
        mFrameLayout.addView(progressBar);
        // The spinner views use the application context, but the dialog is built from the Activity
        // itself, because it needs the Activity's window.
        mAlertDialog = new AlertDialog.Builder(act).create();
    }

    @Override
    public void show() {
        // The listener field is read when the dismissal happens, so a listener set after show() is
        // still notified. With no listener set, the dismissal is silent.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (null != mOnDismissListener) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        // Touching outside the dialog does not close it, so the spinner stays until dismiss() is
        // called or the dialog is cancelled some other way.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // This runs after show(), once the AlertDialog has set up its own window content. A
        // dismissed dialog keeps that content, so the spinner is added only on the first show.
        if (null == mFrameLayout.getParent()) {
            mAlertDialog.addContentView(mFrameLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT ) );
        }
    }

    @Override
    public void dismiss() {
        // Calling this before show(), or calling it twice, does nothing, because the dialog is
        // dismissed only while it is showing.
        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void setOnDismissListener(R2ProgressView.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }
}
