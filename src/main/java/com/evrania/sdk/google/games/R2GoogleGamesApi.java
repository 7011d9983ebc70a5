/*
 * Static facade over the R2GoogleGamesDelegate singleton for Google Games login and logout, Google
 * account sign-in and achievements, plus a bind flow that goes through R2SDKAPI. Most entry points
 * log the calling thread id, return early with false or nothing on a null activity or context, and
 * otherwise delegate. isLogin and hasLoggedIn behave the same. The bind flow logs out, asks the
 * server to bind Google Games to the given uid, then builds the result from the id the server
 * returns and a display name read from shared preferences, logging out again if the bind fails.
 */
package com.evrania.sdk.google.games;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.facebook.util.FbLogger;
import com.evrania.sdk.google.games.callback.GoogleGamesBindCallback;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.google.games.entity.R2GoogleGamesBindError;
import com.evrania.sdk.google.games.entity.R2GoogleGamesLoginResult;
import com.evrania.sdk.google.games.util.GoogleGamesLogger;
import com.evrania.sdk.google.games.util.ThreadUtil;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class R2GoogleGamesApi {

  public static void login(
      final Activity activity, final GoogleGamesCallback<GoogleGamesUserInfo> callback) {
    GoogleGamesLogger.d("R2GoogleGamesApi.login(...) called, TID = " + ThreadUtil.getId());

    // A null activity returns without touching the callback, so the caller receives no outcome at
    // all.
    if (activity == null) {
      return;
    }

    R2GoogleGamesDelegate.getInstance().login(activity, callback);
  }

  public static boolean isLogin(Context context) {
    GoogleGamesLogger.d("R2GoogleGamesApi.isLogin(...) called, TID = " + ThreadUtil.getId());

    if (context == null) {
      return false;
    }

    return R2GoogleGamesDelegate.getInstance().hasLoggedIn(context);
  }

  public static boolean hasLoggedIn(Context context) {
    GoogleGamesLogger.d("R2GoogleGamesApi.hasLoggedIn(...) called, TID = " + ThreadUtil.getId());

    if (context == null) {
      return false;
    }

    return R2GoogleGamesDelegate.getInstance().hasLoggedIn(context);
  }

  public static void logout(Activity activity) {
    GoogleGamesLogger.d("R2GoogleGamesApi.logout(...) called, TID = " + ThreadUtil.getId());

    if (activity == null) {
      return;
    }

    // A null callback is passed, so logout completion is not reported to anyone.
    R2GoogleGamesDelegate.getInstance().logout(activity, null);
  }

  public static void logoutGoogleAccount(Activity activity) {
    GoogleGamesLogger.d("R2GoogleGamesApi.logoutGoogleAccount(...) called, TID = " + ThreadUtil.getId());

    if (activity == null) {
      return;
    }

    R2GoogleGamesDelegate.getInstance().logoutGoogleAccount(activity, null);
  }

  public static boolean doGoogleGamesSignOut(Activity act) {
    GoogleGamesLogger.e(
        "R2GoogleGamesApi.doGoogleGamesSignOut(...) called"
            + ", TID = "
            + ThreadUtil.getId());
    // Returns true whatever happens, even for a null activity, because logout returns nothing to
    // check.
    R2GoogleGamesApi.logout(act);
    return true;
  }

  public static void bindGoogleGamesNoPlus(
      final Activity activity,
      final String r2Uid,
      final GoogleGamesBindCallback callback) {
    GoogleGamesLogger.e(
        "R2GoogleGamesApi.bindGoogleGamesNoPlus(...) called" + ", TID = " + ThreadUtil.getId());

    // When the activity is null or the uid is empty, the call only logs, and the callback is never
    // invoked.
    if (activity != null && !TextUtils.isEmpty(r2Uid)) {

      // The delegate's logout is called before the server bind request is issued.
      R2GoogleGamesApi.logout(activity);

      // Step. 1 To use the Google Games NoPlus
      R2SDKAPI.getInstance()
          .bindGoogleGames(
              activity,
              r2Uid,
              new R2APICallback<ResponseBindThirdPartyUidData>() {
                @Override
                public void onCompleted(
                    int code,
                    String msg,
                    ResponseBindThirdPartyUidData responseBindThirdPartyUidData) {

                  // Step. 2
                  if (R2SDKAPI.RESPONSE_OK == code && responseBindThirdPartyUidData != null) {
                    // The server's echoed third-party uid is the key into the locally stored
                    // mapping, so the display name depends on an entry saved earlier under that
                    // exact id.
                    String googleInnerId = responseBindThirdPartyUidData.getInputTPUid();

                    String displayName =
                        SharedPreferenceUtil.getGoogleGamesIdNameMapping(
                            activity.getApplicationContext(), googleInnerId);

                    R2GoogleGamesLoginResult result =
                        new R2GoogleGamesLoginResult(displayName, googleInnerId);

                    GoogleGamesLogger.e(
                        "R2GoogleGamesApi.bindGoogleGamesNoPlus, google games user = "
                            + result.toString());

                    if (callback != null) {
                      callback.onSuccess(result, responseBindThirdPartyUidData);
                    }

                  } else {
                    // This branch covers both a non-OK code and an OK code with no data. In both
                    // cases the server's code and message go into R2GoogleGamesBindError.
                    R2GoogleGamesApi.logout(activity);
                    if (callback != null) {
                      callback.onError(new R2GoogleGamesBindError(code, msg));
                    }
                  }
                }
              });
    } else {
      GoogleGamesLogger.e("called with invalid arguments");
    }
  }

  public static String getName(Context context, final String googleUid) {
    GoogleGamesLogger.e("R2GoogleGamesApi.getName(...) called");
    // Only a local lookup with no network call, so it knows only names previously stored for that
    // uid.
    String displayName = SharedPreferenceUtil.getGoogleGamesIdNameMapping(context, googleUid);
    FbLogger.d("Google Display Name = " + displayName);
    return displayName;
  }

  public static void loginWithGoogleAccount(
      final Activity activity, final GoogleGamesCallback<GoogleAccountInfo> callback) {
    GoogleGamesLogger.d("R2GoogleGamesApi.loginWithGoogleAccount(...) called, TID = " + ThreadUtil.getId());

    if (activity == null) {
      return;
    }

    R2GoogleGamesDelegate.getInstance().loginWithGoogleAccount(activity, callback);
  }

  public static void showAchievements(final Activity activity) {
    GoogleGamesLogger.d("R2GoogleGamesApi.showAchievements(...) called, TID = " + ThreadUtil.getId());

    if (activity == null) {
      return;
    }

    R2GoogleGamesDelegate.getInstance().showAchievements(activity);
  }

  public static boolean unlockAchievement(final Activity activity, final String achievementId) {
    GoogleGamesLogger.d("R2GoogleGamesApi.unlockAchievement(...) called, TID = " + ThreadUtil.getId());

    if (activity == null) {
      return false;
    }

    boolean result = false;

    // A null or empty id returns false without reaching the delegate, just as a null activity
    // does.
    if (achievementId != null && !achievementId.isEmpty()) {

      result = R2GoogleGamesDelegate.getInstance().unlockAchievement(activity, achievementId);

      GoogleGamesLogger.d("unlock the achievement => [ achievementId = " + achievementId + ", result = " + result + " ]");
    }

    return result;
  }

  public static boolean incrementAchievement(
      final Activity activity, final String achievementId, final int step) {

    GoogleGamesLogger.d("R2GoogleGamesApi.incrementAchievement(...) called, TID = " + ThreadUtil.getId());

    if (activity == null) {
      return false;
    }

    boolean result = false;

    if (achievementId != null && !achievementId.isEmpty()) {

      // step is passed on unchanged. No check for zero or negative values is made here.
      result = R2GoogleGamesDelegate.getInstance().incrementAchievement(activity, achievementId, step);

      GoogleGamesLogger.d(
          "increment the achievement => [ achievementId = "
              + achievementId
              + ", step = "
              + step
              + ", result = "
              + result
              + " ]");
    }

    return result;
  }
}
