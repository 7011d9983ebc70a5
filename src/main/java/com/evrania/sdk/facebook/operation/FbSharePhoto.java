/*
 * Shares one Bitmap through the Facebook share dialog and reports the post id, a cancel or an
 * FbError to the share callback held by FbCallbackRegister. work() registers the dialog listener
 * on the activity's callback manager, then builds the photo content and shows it if the dialog
 * supports photo content. When it does not, code -7002 is reported at once. Every outcome ends in
 * finish(), which clears the share callback slot it shares with FbShareLinkContent and closes the
 * activity.
 */
package com.evrania.sdk.facebook.operation;

import android.graphics.Bitmap;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.evrania.sdk.facebook.FbUtilActivity;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.util.FbCallbackRegister;
import com.evrania.sdk.facebook.util.FbLogger;

public class FbSharePhoto {

    private FbUtilActivity mAct;
    /**
     * Wrapped into a single SharePhoto when sharePhoto() runs. It is not read anywhere else.
     */
    private Bitmap mSharedPhoto;
    private FbICallback<String> shareCallback;
    private ShareDialog mShareDialog;


    public FbSharePhoto(FbUtilActivity act, Bitmap sharedPhoto){
        this.mAct = act;
        this.mSharedPhoto = sharedPhoto;
        mShareDialog = new ShareDialog(mAct);
        // Read once here. A null callback means outcomes are only logged before the activity
        // closes.
        shareCallback = FbCallbackRegister.getInstance().getShareCallback();
    }



    public void work(){
        registerFbCallback();
        sharePhoto();
    }

    private void registerFbCallback() {
        mShareDialog.registerCallback(mAct.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FbLogger.d("FacebookCallback onSuccess() called");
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
                finishOnError(new FbError(-7002,error.getLocalizedMessage()));
            }
        });
    }

    private void sharePhoto() {
        FbLogger.d("FbSharePhoto sharePhoto() called");
        // The content is assembled before the canShow check, so it is built even when the dialog
        // then cannot display it.
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(mSharedPhoto)
                .build();

        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();

        // Photo support is checked against SharePhotoContent specifically, separately from link
        // content.
        if(ShareDialog.canShow(SharePhotoContent.class)){
            FbLogger.d("ShareDialog can show the SharePhotoContent");
            mShareDialog.show(photoContent);
        } else {
            FbLogger.e("ShareDialog can not show the SharePhotoContent");
            // Shares code -7002 with dialog errors, so only the message tells the cases apart.
            finishOnError(new FbError(-7002,"ShareDialog can not show the SharePhotoContent"));
        }
    }

    private void finishOnSuccess(String postId){
        FbLogger.d("FbSharePhoto finishOnSuccess() called");
        if(shareCallback != null){
            shareCallback.onSuccess(postId);
        }

        finish();
    }

    private void finishOnError(FbError error){
        FbLogger.e("FbSharePhoto finishOnError() called, error : " + error);
        if(shareCallback != null){
            shareCallback.onError(error);
        }

        finish();
    }

    private void finishOnCancel(){
        FbLogger.e("FbSharePhoto finishOnCancel() called");
        if(shareCallback != null){
            shareCallback.onCancel();
        }
        finish();
    }

    private  void finish(){
        // Clears the share callback slot, then closes the host activity.
        FbCallbackRegister.getInstance().unregisterShareCallback();
        mAct.finish();

    }
}
