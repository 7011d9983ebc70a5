/*
 * Wraps R2AsyncTask with a LoadingView that is shown after the base pre-execute step and dismissed
 * after the base post-execute step. The view is built in the constructor, so the task needs a live
 * Activity, and the reference is set to null after a dismiss or a user cancel.
 */
package com.evrania.sdk.tppay.execute;

import android.app.Activity;
import android.content.DialogInterface;

import com.evrania.sdk.tppay.widget.LoadingView;

public class R2LoadingAsyncTask<T> extends R2AsyncTask<T> {

    private LoadingView mLoadingView;

    public R2LoadingAsyncTask(Activity act) {
        initLoadingView(act);
    }

    // Initialize the Loading view.
    private void initLoadingView(Activity act) {
        mLoadingView = new LoadingView(act, true);
        setOnUserCancelListener();
    }

    // Show the loading view.
    private void showLoadingView() {
        if (mLoadingView != null && mLoadingView.canShow()) {
            mLoadingView.show();
        }
    }

    // Dismiss the loading view.
    private void dismissLoadingView() {
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
            // With the reference gone, a second dismiss finds null and does nothing; a view that
            // was never shown is neither dismissed nor cleared.
            mLoadingView = null;
        }
    }

    private void setOnUserCancelListener() {
        mLoadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelExecute();
                // Clean the mLoadingView when onCancel() is called.
                mLoadingView = null;
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        showLoadingView();
    }

    @Override
    protected void onPostExecute(T s) {
        super.onPostExecute(s);

        dismissLoadingView();
    }
}
