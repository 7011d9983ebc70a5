package com.evrania.sdk.tppay.execute;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an R2Runnable on a worker thread and hands its result to the callback on the main thread.
 * onPreExecute runs on the calling thread, onPostExecute on the main thread. Once cancelled, a late
 * result reaches neither onPostExecute nor the callback.
 */
public class R2AsyncTask<T> {

    private volatile boolean isCancelled = false;
    private R2ExecuteCallback<T> mCallback;

    public void start(final R2Runnable<T> runnable, R2ExecuteCallback<T> callback) {
        mCallback = callback;
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = runnable.run();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelled) {
                            return;
                        }
                        onPostExecute(result);
                        if (mCallback != null) {
                            mCallback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(T result) {
    }

    protected void onCancelExecute() {
        if (isCancelled) {
            return;
        }
        isCancelled = true;
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }
}
