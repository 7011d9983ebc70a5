/*
 * Holds an R2Task and a progress view. Each execute() call builds a new R2AsyncTask with the given
 * callback and starts it, and mAsyncTask keeps only the latest one.
 */
package com.evrania.sdk.r2api.executor;

public class R2TaskExecuteHelper<T> {
    private R2Task<T> mTask;
    private R2ProgressView mR2ProgressView;
    private R2AsyncTask<T> mAsyncTask;

    public R2TaskExecuteHelper(R2Task<T> task, R2ProgressView r2ProgressView) {
        this.mTask = task;
        this.mR2ProgressView = r2ProgressView;
    }

    public void execute(R2TCallback<T> r2TCallback) {
        mAsyncTask = new R2AsyncTask<T>(mTask, mR2ProgressView, r2TCallback);
        mAsyncTask.execute();
    }
}
