package com.evrania.sdk.tppay.execute;

/**
 * The work an R2AsyncTask runs on its worker thread.
 */
public interface R2Runnable<T> {
    T run();
}
