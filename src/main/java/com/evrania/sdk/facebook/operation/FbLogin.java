/*
 * Runs a Facebook login inside the hosting FbUtilActivity and reports the result to the login
 * callback held by FbCallbackRegister. work() registers a result listener on the activity's
 * callback manager first, then starts a login with read or publish permissions. A successful login
 * starts a profile request. The id and name in its JSON become an FbUserInfo after the token and
 * names are cached. Every outcome, whether success, error or cancel, ends in finish(), which
 * unregisters the login callback and closes the activity.
 */
package com.evrania.sdk.facebook.operation;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evrania.sdk.common.utils.NickNameUtils;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.facebook.FbUtilActivity;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.callbacks.TaskCallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.facebook.task.FbRequestProfileTask;
import com.evrania.sdk.facebook.util.FbCallbackRegister;
import com.evrania.sdk.facebook.util.FbGraphResponse;
import com.evrania.sdk.facebook.util.FbGraphResponseUtil;
import com.evrania.sdk.facebook.util.FbLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class FbLogin {

    /**
     * Host whose callback manager receives login results, which supplies the contexts used for
     * caching and is closed by finish().
     */
    private FbUtilActivity mAct;
    private FbICallback<FbUserInfo> loginCallback;
    /**
     * Fixed at construction; work() uses it to choose between the publish and read login calls.
     */
    private volatile boolean withPublishPermissions;

    /**
     * A HashSet, so duplicate names collapse: ["email","email","public_profile"] becomes two
     * entries. Null or empty input gives an empty set.
     */
    private volatile Set<String> permissions;

    public FbLogin(FbUtilActivity mAct, ArrayList<String> permissions, boolean withPublishPermissions) {
        this.mAct = mAct;
        this.withPublishPermissions = withPublishPermissions;
        // Read once here. If nothing is registered it is null, and every finish path then skips
        // the notification but still closes the activity.
        this.loginCallback = FbCallbackRegister.getInstance().getLoginCallback();

        if (permissions == null || permissions.size() == 0) {
            this.permissions = new HashSet<String>();
        } else {
            this.permissions = new HashSet<String>(permissions);
        }
    }

    public void work(){
        // Registered before the login call so the result delivered through the activity's callback
        // manager reaches this listener.
        registerFbCallback();
        if(this.withPublishPermissions) {
            logInWithPublishPermissions();
        }else {
            logInWithReadPermissions();
        }
    }

    private void registerFbCallback() {
        LoginManager.getInstance().registerCallback(mAct.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FbLogger.d("successfully login with facebook");
                // A login success does not end the operation; the caller hears back only after the
                // profile fetch completes.
                requestProfile();
            }

            @Override
            public void onError(FacebookException e) {
                FbLogger.e("failed to login with facebook, error : " + e.getLocalizedMessage());
                // Code -7000 marks failures reported by the login itself, as distinct from -7006,
                // which is used when the profile lacks an id.
                finishOnError(new FbError(-7000,e.getLocalizedMessage()));
            }

            @Override
            public void onCancel() {
                FbLogger.e("login with facebook, cancelled");

                finishOnCancel();
            }
        });
    }

    private void requestProfile() {
        FbLogger.d("FbLogin.requestProfile() called");
      new FbRequestProfileTask(mAct, new TaskCallback<GraphResponse>() {
          @Override
          public void onCancel() {
              FbLogger.d("requestProfile.onCancel() called");
              // Logs out before reporting the cancel, so the session opened by the successful
              // login is cleared when no profile was obtained.
              LoginManager.getInstance().logOut();
              finishOnCancel();
          }

          @Override
          public void onCompleted(GraphResponse response) {
              FbLogger.d("requestProfile.onCompleted() called, GraphResponse => " + response);
              // The raw GraphResponse is wrapped by FbGraphResponseUtil, and parseFbGraphResponse
              // then reads either its JSON body or its error.
              parseFbGraphResponse(FbGraphResponseUtil.getFbGraphResponse(response));
          }
      }).execute();
    }

    private void parseFbGraphResponse(FbGraphResponse response){
        JSONObject responseJSON = response.getResponseJSON();
        FbError error = null;
        FbUserInfo userInfo = null;
        // A non-null JSON body is the candidate success case; otherwise the error carried by the
        // wrapped response is passed on unchanged.
        if(responseJSON != null){
            FbLogger.d("responseJSON => " + responseJSON);
            String userID = responseJSON.optString("id","");
            String userName = responseJSON.optString("name","");
            // The id alone decides success. A body of {"name":"Ann"} yields error -7006, while
            // {"id":"42"} with no name succeeds with an empty name.
            if(!TextUtils.isEmpty(userID)){
                // The token comes from the SDK's current access token set by the preceding login,
                // and is stored in shared preferences.
                String token = AccessToken.getCurrentAccessToken().getToken();
                FbLogger.d("facebook access token obtained");
                //cache token
                SharedPreferenceUtil.putFacebookLoginAccessTokenData(mAct.getBaseContext(),token);
                //cache name
                NickNameUtils.updateFbNickname(mAct.getApplicationContext(),userID,userName);
                userInfo = new FbUserInfo(userID,userName);
            }else {
                error = new FbError(-7006,"response not contains uid");
            }
        }else{
            error = response.getError();
            FbLogger.d("FbGraphResponse is error : " + error);
        }

        // Exactly one of error and userInfo is set by the branches above, so exactly one finish
        // path runs.
        if(error != null){
            finishOnError(error);
        }else {
            finishOnSuccess(userInfo);
        }
    }

    private void logInWithReadPermissions(){
        FbLogger.d("FbLogin.logInWithReadPermissions() called");
        LoginManager.getInstance().logInWithReadPermissions(mAct,permissions);
    }

    private void logInWithPublishPermissions(){
        FbLogger.d("FbLogin.logInWithPublishPermissions() called");
        LoginManager.getInstance().logInWithPublishPermissions(mAct,permissions);
    }

    private void finishOnSuccess(FbUserInfo loginResult){
        FbLogger.d("FbLogin finishOnSuccess() called, loginResult : " + loginResult);
        //cache id ,name mapping
        SharedPreferenceUtil.putFacebookIdNameMapping(mAct.getBaseContext(),loginResult.getUserId(),loginResult.getName());
        if(loginCallback != null){
            loginCallback.onSuccess(loginResult);
        }
        finish();
    }

    private void finishOnError(FbError error){
        FbLogger.e("FbLogin finishOnError() called, error : " + error);
        if(loginCallback != null){
            loginCallback.onError(error);
        }
        finish();
    }

    private void finishOnCancel(){
        FbLogger.e("FbLogin finishOnCancel() called");
        if(loginCallback != null){
            loginCallback.onCancel();
        }
        finish();
    }

    private void finish(){
        // Clears the stored login callback and then closes the host activity, ending this
        // operation.
        FbCallbackRegister.getInstance().unregisterLoginCallback();
        mAct.finish();
    }
}
