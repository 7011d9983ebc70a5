/*
 * Runs background work on Android's AsyncTask, optionally shows a loading dialog, and reports the
 * outcome to a TaskCallback on the UI thread. onPreExecute shows the dialog. onPostExecute marks
 * the task completed, dismisses the dialog and delivers the result. When the user cancels a
 * cancelable dialog, onCancel cancels the task and reports the cancellation. Subclasses must
 * supply doInBackground, because this abstract class does not implement it.
 */
package com.evrania.sdk.facebook.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.custom.LoadingView;

public abstract class FbAsyncTask<T> extends AsyncTask<Void, Void, T> implements DialogInterface.OnCancelListener {

    public Activity activity;
    /**
     * This flag and cancelable are read only in onPreExecute, so changing them after execute()
     * does not affect the dialog.
     */
    public boolean showLoadingView;
    public boolean cancelable;

    private LoadingView loadingView;

    private TaskCallback<T> callback;

    /**
     * Set only in onPostExecute. onCancel checks it so a dialog cancel that arrives after the
     * result was delivered does not also report onCancel.
     */
    private boolean isCompleted; // 是否完成任务

    protected FbAsyncTask(Activity activity, boolean showLoadingView, boolean cancelable, TaskCallback<T> callback) {
        this.activity = activity;
        this.showLoadingView = showLoadingView;
        this.cancelable = cancelable;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        showLoadingView();
    }

    @Override
    protected void onPostExecute(T response) {
        super.onPostExecute(response);
        if (!isCancelled()) {
            isCompleted = true;
            dismissLoadingView();
            callback.onCompleted(response);
        }
    }

    private void showLoadingView() {
        if (showLoadingView) {
            // Only the cancelable dialog registers this task as its cancel listener, so a
            // non-cancelable dialog can never reach onCancel.
            if (cancelable) {
                loadingView = LoadingView.initCancelableView(activity);
                loadingView.setOnCancelListener(this);
            } else {
                loadingView = LoadingView.initView(activity);
            }
            loadingView.show();
        }
    }

    private void dismissLoadingView() {
        if (loadingView != null && loadingView.isShowing()) {
            // The dismiss is skipped when the activity is null or finishing, and an exception from
            // dismiss is only printed. In every case the reference is cleared, so a second call
            // does nothing.
            if (activity != null && !activity.isFinishing()) {
                try {
                    loadingView.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadingView = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!isCompleted) {
            // Passing true lets AsyncTask interrupt the thread running doInBackground.
            cancel(true);
            callback.onCancel();
        }
    }
}
