/*
 * Shares a single link through the Facebook share dialog and reports the resulting post id, a
 * cancel or an FbError to the share callback held by FbCallbackRegister. work() registers the
 * dialog listener on the activity's callback manager before showing the dialog. When the dialog
 * cannot show link content, code -7001 is reported at once without any dialog. Every outcome ends
 * in finish(), which unregisters the share callback and closes the hosting activity.
 */
package com.evrania.sdk.facebook.operation;

import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evrania.sdk.facebook.FbUtilActivity;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.util.FbCallbackRegister;
import com.evrania.sdk.facebook.util.FbLogger;

public class FbShareLinkContent {

    private FbUtilActivity mAct;
    private ShareDialog mShareDialog;
    /**
     * Kept as a string and parsed with Uri.parse only when the dialog can show link content.
     */
    private String linkContentUrl;

    private FbICallback<String> shareCallback;
    public FbShareLinkContent(FbUtilActivity act, String linkContentUrl) {
        this.mAct = act;
        this.linkContentUrl = linkContentUrl;
        mShareDialog = new ShareDialog(mAct);
        // The same share callback slot that FbSharePhoto reads and clears, so both operations
        // report through whatever listener is registered there.
        this.shareCallback = FbCallbackRegister.getInstance().getShareCallback();

    }

    public void work(){
        registerFbCallback();
        shareLinkContentUrl();
    }

    private void shareLinkContentUrl() {
        FbLogger.d("FbShareLinkContent shareLinkContentUrl() called");
        // Checked before any content is built. On false, no dialog is shown and the activity is
        // closed after the error.
        if(ShareDialog.canShow(ShareLinkContent.class)){
            FbLogger.d("ShareDialog can show the ShareLinkContent");
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(linkContentUrl))
                    .build();
            mShareDialog.show(linkContent);
        } else {
            FbLogger.e("ShareDialog can not show the ShareLinkContent");
            finishOnError(new FbError(-7001,"ShareDialog can not show the ShareLinkContent"));
        }

    }

    private void registerFbCallback() {
        mShareDialog.registerCallback(mAct.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FbLogger.d("FacebookCallback onSuccess() called");
                // The post id from the SDK result becomes the callback's String value.
                finishOnSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                FbLogger.e("FacebookCallback onCancel() called");
                finishOnCancel();
            }

            @Override
            public void onError(FacebookException error) {
                FbLogger.e("FacebookCallback onError() called, error : " + error.getLocalizedMessage());
                // Dialog errors and the cannot-show case share code -7001 and differ only in
                // message.
                finishOnError(new FbError(-7001,error.getLocalizedMessage()));
            }
        });
    }

    private void finishOnSuccess(String postId){
        FbLogger.d("FbShareLinkContent finishOnSuccess() called");
        if(shareCallback != null){
            shareCallback.onSuccess(postId);
        }

        finish();
    }

    private void finishOnError(FbError error){
        FbLogger.e("FbShareLinkContent finishOnError() called, error : " + error);
        if(shareCallback != null){
            shareCallback.onError(error);
        }

        finish();
    }

    private void finishOnCancel(){
        FbLogger.e("FbShareLinkContent finishOnCancel() called");
        if(shareCallback != null){
            shareCallback.onCancel();
        }
        finish();
    }

    private  void finish(){
        // Clears the shared share callback, then closes the host activity.
        FbCallbackRegister.getInstance().unregisterShareCallback();
        mAct.finish();

    }
}
