package com.evrania.sdk.r2api.executor;

/**
 * What R2AsyncTask shows while its task runs.
 */
public interface R2ProgressView {
    void show();

    void dismiss();

    void setOnDismissListener(OnDismissListener onDismissListener);

    interface OnDismissListener {
        void onDismiss();
    }
}
