/*
 * Offers one process-wide entry point for Google Play Games sign-in, Google account sign-in,
 * sign-out and achievements. Sign-in calls hand the caller's activity and callback to a helper
 * activity that reports back through GoogleGamesCallback. Sign-out and achievement calls first
 * check hasLoggedIn, which reads the account that GoogleSignIn has cached. Early exits call the
 * callback synchronously, while sign-out results arrive later from a Task listener bound to the
 * caller's activity. The achievement methods return a boolean that only says whether the request
 * was issued without throwing.
 */
package com.evrania.sdk.google.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.constants.R2GMSConstants;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.google.games.util.GoogleGamesLogger;
import com.evrania.sdk.google.games.util.GoogleGamesUtil;

public class R2GoogleGamesDelegate {
    private static R2GoogleGamesDelegate SINGLETON = null;

    /**
     * Double-checked lazy creation. The outer check avoids taking the lock once the instance
     * exists, and the inner check under the class lock stops two threads that both passed the
     * outer check from each building an instance.
     */
    public static R2GoogleGamesDelegate getInstance() {
        if (SINGLETON == null) {
            synchronized (R2GoogleGamesDelegate.class) {
                if (SINGLETON == null) {
                    SINGLETON = new R2GoogleGamesDelegate();
                }
            }
        }
        return SINGLETON;
    }

    private R2GoogleGamesDelegate() {
    }

    //current activity for context
    public void login(Activity activity, final GoogleGamesCallback<GoogleGamesUserInfo> callback) {
        // The Play Services check runs before any activity is launched. On failure, the callback
        // gets the constant error synchronously and no UI appears.
        if (!GoogleGamesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext())) {
            GoogleGamesLogger.e("Google Play Services is NOT NOT NOT Available");
            if (null != callback){
                callback.onError(R2GMSConstants.GOOGLE_PLAY_SERVICE_NOT_AVAILABLE_ERROR);
            }
            return;
        }
        // The login activity keeps the activity and callback in static fields, so a second login
        // started before the first one ends replaces the callback.
        R2GoogleGamesLoginAct.launchForLogin(activity, callback);
    }

    public void loginWithGoogleAccount(Activity activity, final GoogleGamesCallback<GoogleAccountInfo> callback){
        R2GoogleAccountSignInAct.launchForLogin(activity, callback);
    }

    /**
     * True when GoogleSignIn holds any cached account, whichever client signed it in and whatever
     * scopes it has. The games scope is checked separately inside the login activity. A null
     * context gives false.
     */
    public boolean hasLoggedIn(Context context) {
        if (null == context) {
            return false;
        }
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public void logout(Activity activity, final GoogleGamesCallback<Void> callback) {
        // With no cached account there is nothing to sign out, so success is reported
        // synchronously with a null value.
        if (!hasLoggedIn(activity)) {
            GoogleGamesLogger.d( "has not logged in with google games yet,no need to logout");
            if (null != callback) {
                callback.onSuccess(null);
            }
            return;
        }
        GoogleGamesLogger.d("try to log out the google games account");
        // Built with the same util method the login activity uses for its sign-in, so this signs
        // out that same session.
        final GoogleSignInClient signInClient = GoogleGamesUtil.buildGoogleGamesSignInClient(activity);
        try {
            // The listener is scoped to the activity, so Play Services drops it if the activity
            // stops before sign-out completes, and the callback then never fires.
            signInClient.signOut().addOnCompleteListener(activity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task == null || !task.isSuccessful()) {
                                GoogleGamesLogger.e("failed to log out");
                                if (null != callback) {
                                    // Every failed sign-out is reported as code -1 with a fixed
                                    // message, and the task's exception is not passed on.
                                    callback.onError(new GoogleGamesError(-1, "unknown"));
                                }
                            } else {
                                GoogleGamesLogger.d( "log out the google games account successfully");
                                if (null != callback) {
                                    callback.onSuccess(null);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception thrown while building or starting the sign-out is only printed, and the
            // callback is not invoked.
            e.printStackTrace();
        }
    }

    public void logoutGoogleAccount(Activity activity, final GoogleGamesCallback<Void> callback){
        // Uses the same cached-account check as logout, so either sign-out method proceeds
        // whenever any Google account is cached.
        if (!hasLoggedIn(activity)) {
            GoogleGamesLogger.d( "has not logged in with google account yet,no need to logout");
            if (null != callback) {
                callback.onSuccess(null);
            }
            return;
        }
        GoogleGamesLogger.d("try to log out the google account");
        GoogleSignInClient client = GoogleGamesUtil.buildGoogleAccountSignInClient(activity, null);
        // This call is not inside a try block, so exceptions from building the client or starting
        // sign-out reach the caller.
        client.signOut().addOnCompleteListener(activity,new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task == null || !task.isSuccessful()) {
                    GoogleGamesLogger.e("failed to log out");
                    if (null != callback) {
                        callback.onError(new GoogleGamesError(-1, "unknown"));
                    }
                } else {
                    GoogleGamesLogger.d( "log out the google account successfully");
                    if (null != callback) {
                        callback.onSuccess(null);
                    }
                }
            }
        });
    }

    public void showAchievements(Activity activity) {
        // The helper activity fetches the achievements intent asynchronously. When no account is
        // cached, only a log line results.
        if (hasLoggedIn(activity)){
            R2GoogleGamesLoginAct.launchForShowAchievements(activity);
        } else {
            GoogleGamesLogger.e("has not logged in with google games, cannot show the achievements");
        }
    }

    public boolean unlockAchievement(Activity activity, final String achievementId) {
        boolean ret;
        if (hasLoggedIn(activity)){
            try {
                // unlock returns nothing here, so true means only that the request was handed to
                // the client without throwing, not that the server accepted it.
                GoogleGamesUtil.buildAchievementsClient(activity).unlock(achievementId);
                ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
                GoogleGamesLogger.e("unlockAchievement occured exception : " + e);
            }
        } else {
            ret = false;
            GoogleGamesLogger.e("has not logged in with google games, cannot unlock the achievement");
        }
        return ret;
    }

    public boolean incrementAchievement(Activity activity, String achievementId, int step) {
        boolean ret;
        if (hasLoggedIn(activity)){
            try {
                // The step is passed through unchecked, so the client decides what happens with
                // zero or negative values.
                GoogleGamesUtil.buildAchievementsClient(activity).increment(achievementId, step);
                ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
                GoogleGamesLogger.e("incrementAchievement occured exception : " + e);
            }
        } else {
            ret = false;
            GoogleGamesLogger.e("has not logged in with google games, cannot increment the achievements");
        }
        return ret;
    }
}
