package com.evrania.sdk.r2api.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the progress view, runs the task on a worker thread, then dismisses the view and hands
 * the result to the callback on the UI thread.
 */
public class R2AsyncTask<T> {
    private final R2Task<T> mTask;
    private final R2ProgressView mProgressView;
    private final R2TCallback<T> mCallback;

    public R2AsyncTask(R2Task<T> task, R2ProgressView progressView, R2TCallback<T> callback) {
        this.mTask = task;
        this.mProgressView = progressView;
        this.mCallback = callback;
    }

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (null != mProgressView) {
            mProgressView.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = mTask.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mProgressView) {
                            mProgressView.dismiss();
                        }
                        if (null != mCallback) {
                            mCallback.onCompleted(result);
                        }
                    }
                });
            }
        }).start();
    }
}
