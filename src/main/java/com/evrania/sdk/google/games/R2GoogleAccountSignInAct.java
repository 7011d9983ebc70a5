/*
 * Runs Google account sign-in in a short-lived activity and hands the outcome to a callback that
 * launchForLogin stores statically. launchForLogin saves the callback and starts the activity with
 * a request-type extra. onCreate builds a sign-in client, then either reuses the last signed-in
 * account or opens the Google sign-in screen, whose result arrives in onActivityResult. Sign-in
 * outcomes end in finishOnSuccess, finishOnError or finishOnCancel, each of which notifies the
 * callback if one is set and closes the activity. A missing intent or an unknown request type
 * closes it without any callback.
 */
package com.evrania.sdk.google.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.util.GoogleGamesLogger;
import com.evrania.sdk.google.games.util.GoogleGamesUtil;

public class R2GoogleAccountSignInAct extends Activity {

  /**
   * Used both as the extra value that selects sign-in and as the request code for
   * startActivityForResult, which onActivityResult matches against.
   */
  private static final int RC_SIGN_IN = 1001;
  private static final String RC_TYPE = "rc_type";

  private GoogleSignInClient mGoogleSignInClient = null;

  /**
   * Static so the instance the system creates can reach the callback. A second launch before the
   * first finishes replaces it, and nothing resets it after use.
   */
  private static GoogleGamesCallback<GoogleAccountInfo> mLoginCallback = null;

  public static void launchForLogin(
      Activity activity, GoogleGamesCallback<GoogleAccountInfo> loginCallback) {
    mLoginCallback = loginCallback;
    // An activity started from the application context has no task to join, which is why
    // FLAG_ACTIVITY_NEW_TASK is set below.
    Context context = activity.getApplicationContext();
    Intent intent = new Intent(context, R2GoogleAccountSignInAct.class);
    intent.putExtra(RC_TYPE, RC_SIGN_IN);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    GoogleGamesLogger.d("R2GoogleAccountSignInAct.onCreate(...) called");

    Intent intent = getIntent();
    if (intent == null) {
      end();
      return;
    }

    // Any other value, including the -1 default when the extra is absent, closes the activity
    // without notifying the callback.
    int rcType = intent.getIntExtra(RC_TYPE, -1);
    if (RC_SIGN_IN == rcType) {
      buildGoogleSignInClient();
      signIn();
    } else {
      end();
    }
  }

  private void buildGoogleSignInClient() {
    try {
      // When building the client fails it stays null. signIn still checks for a cached account
      // first, so an already signed-in user succeeds even then.
      mGoogleSignInClient = GoogleGamesUtil.buildGoogleAccountSignInClient(this, null);
    } catch (Exception e) {
      mGoogleSignInClient = null;
      GoogleGamesLogger.e("buildGoogleAccountSignInClient exception => " + e.toString());
      e.printStackTrace();
    }
  }

  private void signIn() {
    // A cached account skips the sign-in screen entirely and goes straight to the success
    // handling.
    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
    if (googleSignInAccount != null) {
      GoogleGamesLogger.d("already logged in with google account,try to get the account info");
      onGoogleAccountLoggedInSuccessfully(googleSignInAccount);
      return;
    }
    if (mGoogleSignInClient == null) {
      GoogleGamesLogger.e("failed to build the Google Sign In Client");
      finishOnError(new GoogleGamesError(-5, "failed to build the Google SignIn Client"));
      return;
    }
    GoogleGamesLogger.d("start the login process...");
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    GoogleGamesLogger.d(
        "R2GoogleAccountSignInAct.onActivityResult() called => requestCode : "
            + requestCode
            + ", resultCode : "
            + resultCode);
    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      if (result == null
          || !result.isSuccess()
          || result.getSignInAccount() == null) { // failed
        GoogleGamesLogger.e("onActivityResult:failed after the login process");
        String errorMsg = "Unknown Error";
        // Stays 0 when there is no result or no status. 0 is not among the cancel codes, so that
        // case is reported as error -1 with "Unknown Error".
        int statusCode = 0;
        if (result != null && result.getStatus() != null) {
          statusCode = result.getStatus().getStatusCode();
          GoogleGamesLogger.e("result status code => " + statusCode);
          GoogleGamesLogger.e("result status => " + result.getStatus());
          String statusText = result.getStatus().toString();
          if (!TextUtils.isEmpty(statusText)) {
            errorMsg = statusText;
          }
        }
        // SIGN_IN_CANCELLED and the raw codes 15, 16 and 17 are all treated as a user cancel. Any
        // other code becomes error -1 carrying the status text.
        if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
            || statusCode == 15
            || statusCode == 16
            || statusCode == 17) { // cancel by user
          finishOnCancel();
        } else {
          finishOnError(new GoogleGamesError(-1, errorMsg));
        }
      } else { // successful
        GoogleGamesLogger.d("onActivityResult:login successfully");
        onGoogleAccountLoggedInSuccessfully(result.getSignInAccount());
      }
    }
  }

  private void onGoogleAccountLoggedInSuccessfully(final GoogleSignInAccount googleSignInAccount) {
    // Both the cached-account path and the activity-result path arrive here. An account without an
    // id becomes error -2.
    if (googleSignInAccount == null || TextUtils.isEmpty(googleSignInAccount.getId())) {
      finishOnError(new GoogleGamesError(-2, "failed to get the account info"));
      return;
    }
    String id = googleSignInAccount.getId();
    String displayName = googleSignInAccount.getDisplayName();
    finishOnSuccess(new GoogleAccountInfo(id, displayName));
  }

  private void finishOnError(final GoogleGamesError error) {
    GoogleGamesLogger.e("R2GoogleAccountSignInAct.finishOnError(...) called, error : " + error);
    if (mLoginCallback != null) {
      mLoginCallback.onError(error);
    }
    end();
  }

  private void finishOnCancel() {
    GoogleGamesLogger.d("R2GoogleAccountSignInAct.finishOnCancel() called");
    if (mLoginCallback != null) {
      mLoginCallback.onCancel();
    }
    end();
  }

  private void finishOnSuccess(final GoogleAccountInfo loginResult) {
    GoogleGamesLogger.d("login successfully => " + loginResult.toString());

    // The id-to-name mapping is saved before the callback runs, so a callback that reads it
    // already finds the entry.
    SharedPreferenceUtil.putGoogleAccountIdNameMapping(
        getBaseContext(), loginResult.getUid(), loginResult.getName());

    if (mLoginCallback != null) {
      mLoginCallback.onSuccess(loginResult);
    }

    end();
  }

  @Override
  protected void onStart() {
    super.onStart();
    GoogleGamesLogger.d("R2GoogleAccountSignInAct onStart() called");
  }

  @Override
  protected void onResume() {
    super.onResume();
    GoogleGamesLogger.d("R2GoogleAccountSignInAct onResume() called");
  }

  @Override
  protected void onStop() {
    super.onStop();
    GoogleGamesLogger.d("R2GoogleAccountSignInAct onStop() called");
  }

  @Override
  protected void onPause() {
    super.onPause();
    GoogleGamesLogger.d("R2GoogleAccountSignInAct onPause() called");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    GoogleGamesLogger.d("R2GoogleAccountSignInAct onDestroy() called");
  }

  /**
   * Only the client reference is dropped here. The static callback stays in place until the next
   * launch.
   */
  private void end() {
    mGoogleSignInClient = null;
    finish();
  }
}
