/*
 * Shows the Facebook game request dialog built from an FbGameRequestContent. It reports the
 * request id and recipients, a cancel or an FbError to the game request callback held by
 * FbCallbackRegister. work() registers the dialog listener on the activity's callback manager
 * before showing the dialog, so results routed through that manager reach it. When the dialog
 * cannot be shown, an error is reported at once and no dialog appears. Each outcome ends in
 * finish(), which unregisters the callback and closes the hosting activity.
 */
package com.evrania.sdk.facebook.operation;

import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.evrania.sdk.facebook.FbUtilActivity;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbGameRequestContent;
import com.evrania.sdk.facebook.entity.FbGameRequestResult;
import com.evrania.sdk.facebook.util.FbCallbackRegister;
import com.evrania.sdk.facebook.util.FbLogger;

public class FbSendGameRequest {

    private FbUtilActivity mAct;
    /**
     * Fetched in the constructor. It may be null, in which case outcomes are only logged before
     * the activity closes.
     */
    private FbICallback<FbGameRequestResult> sendGameRequestCallback;
    private GameRequestDialog mGameRequestDialog;
    private FbGameRequestContent mFbGameRequestContent;

    public FbSendGameRequest(FbUtilActivity act, FbGameRequestContent fbGameRequestContent){
        this.mAct = act;
        // Created against the activity at construction, so registerCallback and show act on the
        // same dialog instance.
        this.mGameRequestDialog = new GameRequestDialog(mAct);
        this.mFbGameRequestContent = fbGameRequestContent;
        this.sendGameRequestCallback = FbCallbackRegister.getInstance().getSendGameRequestCallback();
    }

    public void work(){
        registerGameRequestCallback();
        sendGameRequest();
    }

    private void registerGameRequestCallback(){
        mGameRequestDialog.registerCallback(mAct.getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                FbLogger.d("FacebookCallback onSuccess() called");
                // Copies the SDK result into FbGameRequestResult: the request id plus the list of
                // recipients.
                finishOnSuccess(new FbGameRequestResult(result.getRequestId(),result.getRequestRecipients()));
            }

            @Override
            public void onCancel() {
                FbLogger.e("FacebookCallback onCancel() called");
                finishOnCancel();
            }

            @Override
            public void onError(FacebookException error) {
                FbLogger.e("FacebookCallback onError() called, error : " + error.getLocalizedMessage());
                // Uses the same code, -7003, as the cannot-show case, so a caller can tell the two
                // apart only by the message.
                finishOnError(new FbError(-7003,error.getLocalizedMessage()));
            }
        });
    }

    private void sendGameRequest(){
        FbLogger.d("FbSendGameRequest sendGameRequest() called");
        if(GameRequestDialog.canShow()){
            FbLogger.d("GameRequestDialog can show the GameRequestContent");
            GameRequestContent content = buildGameRequestContent();
            // Shown only after canShow() passes; the listener registered in work() then receives
            // the outcome.
            mGameRequestDialog.show(content);
        }else {
            FbLogger.e("GameRequestDialog can not show the GameRequestContent");
            finishOnError(new FbError(-7003,"GameRequestDialog can not show the GameRequestContent"));
        }
    }

    private GameRequestContent buildGameRequestContent(){
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        // The message is always passed through, even when empty. Title and data are set only when
        // non-empty, leaving the builder's defaults otherwise.
        builder.setMessage(mFbGameRequestContent.getMessage());

        if(!TextUtils.isEmpty(mFbGameRequestContent.getTitle())){
            builder.setTitle(mFbGameRequestContent.getTitle());
        }

        if(!TextUtils.isEmpty(mFbGameRequestContent.getData())){
            builder.setData(mFbGameRequestContent.getData());
        }

        // 1 = app users only, 2 = non-users only, anything else = no filter
        switch (mFbGameRequestContent.getFilter()){
            case FbGameRequestContent.APP_USERS :
                builder.setFilters(GameRequestContent.Filters.APP_USERS);
                break;
            case FbGameRequestContent.APP_NON_USERS :
                builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                break;
        }

        return builder.build();
    }

    private void finishOnSuccess(FbGameRequestResult fbGameRequestResult){
        FbLogger.d("FbSendGameRequest finishOnSuccess() called, fbGameRequestResult : " + fbGameRequestResult);
        if(sendGameRequestCallback != null){
            sendGameRequestCallback.onSuccess(fbGameRequestResult);
        }
        finish();
    }

    private void finishOnError(FbError error){
        FbLogger.e("FbSendGameRequest finishOnError() called, error : " + error);
        if(sendGameRequestCallback != null){
            sendGameRequestCallback.onError(error);
        }
        finish();
    }

    private void finishOnCancel(){
        FbLogger.e("FbSendGameRequest finishOnCancel() called");
        if(sendGameRequestCallback != null){
            sendGameRequestCallback.onCancel();
        }
        finish();
    }

    private  void finish(){
        // Clears the stored game request callback, then closes the host activity.
        FbCallbackRegister.getInstance().unregisterSendGameRequestCallback();
        mAct.finish();
    }
}
