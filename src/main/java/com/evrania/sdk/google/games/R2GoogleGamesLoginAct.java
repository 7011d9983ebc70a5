/*
 * Hosts the Google Play Games sign-in and achievements screens for a game activity, because both
 * need startActivityForResult. The static launchers store the game activity and the login callback
 * in static fields, then start this activity in a new task with an extra naming the mode, and
 * onCreate dispatches on that extra. Sign-in reuses a cached account that already has the
 * games-lite scope, or else runs the sign-in intent. It then fetches the current Player, stores
 * the player id and name, reports success and attaches game popups to the game activity's content
 * view. The success, error and finished-achievements paths all end in end(), which clears the
 * per-instance clients and finishes.
 */
package com.evrania.sdk.google.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evrania.sdk.common.utils.NickNameUtils;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.google.games.util.GoogleGamesLogger;
import com.evrania.sdk.google.games.util.GoogleGamesUtil;

public class R2GoogleGamesLoginAct extends Activity {


    /**
     * Each request code is also the mode value stored under RC_TYPE, so one constant selects the
     * mode in onCreate and matches the result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 1001;
    private static final int RC_SHOW_ACHIEVEMENTS = 2001;

    private static final String RC_TYPE = "rc_type";

    /**
     * Static because the system creates the activity instance and an Intent cannot carry this
     * object. It is set by launchForLogin, read by the finish methods and not cleared by end().
     */
    private static GoogleGamesCallback<GoogleGamesUserInfo> mLoginCallback = null;

    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * The caller's activity, kept so popupView can attach banners to it after sign-in. It is
     * cleared in onDestroy.
     */
    private static Activity mGameActivity = null;
    private GamesClient mGamesClient = null;
    private AchievementsClient mAchievementsClient = null;
    private PlayersClient mPlayersClient = null;

    public static void launchForLogin(Activity context, GoogleGamesCallback<GoogleGamesUserInfo> loginCallback){
        mGameActivity = context;
        mLoginCallback = loginCallback;
        // The activity is started from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK when an activity is started outside an activity context.
        Context ctx = context.getApplicationContext();
        Intent intent = new Intent(ctx, R2GoogleGamesLoginAct.class);
        intent.putExtra(RC_TYPE, RC_SIGN_IN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Leaves mGameActivity and mLoginCallback unchanged, so a callback stored by an earlier login
     * remains set.
     */
    public static void launchForShowAchievements(Context context){
        Intent intent = new Intent(context, R2GoogleGamesLoginAct.class);
        intent.putExtra(RC_TYPE, RC_SHOW_ACHIEVEMENTS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleGamesLogger.d("R2GoogleGamesLoginAct onCreate() called");
        Intent intent = getIntent();
        if (null == intent) {
            end();
            return;
        }
        // A missing extra reads as -1, which matches neither mode, so the activity finishes at
        // once.
        int type = intent.getIntExtra(RC_TYPE, -1);
        if (RC_SIGN_IN == type) {
            signIn();
        } else if (RC_SHOW_ACHIEVEMENTS == type) {
            showAchievements();
        } else {
            end();
            return;
        }
    }

    /**
     * show achievement activity
     */
    private void showAchievements(){
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct showAchievements() called");
        // On success, the achievements UI is started for a result and end() waits for
        // onActivityResult. On failure, the activity finishes immediately without a callback,
        // since none belongs to this mode.
        mAchievementsClient = GoogleGamesUtil.buildAchievementsClient(R2GoogleGamesLoginAct.this);
        mAchievementsClient.getAchievementsIntent().addOnSuccessListener(
                new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        GoogleGamesLogger.d( "getAchievementsIntent onSuccess() called");
                        startActivityForResult(intent, RC_SHOW_ACHIEVEMENTS);
                    }
                }
        ).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        GoogleGamesLogger.d( "getAchievementsIntent onFailure() called" + ", exception : " + e);
                        end();
                    }
                }
        );
    }

    /**
     * google login
     */
    private void signIn() {
        // Fast path that needs no UI. A cached account that lacks SCOPE_GAMES_LITE falls through
        // to the full sign-in flow.
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (null != lastSignedInAccount) {
            if (GoogleSignIn.hasPermissions(lastSignedInAccount, Games.SCOPE_GAMES_LITE)) {
                GoogleGamesLogger.d("already logged in with google games," +
                        "permissions checked successfully,try to get the player info");
                try {
                    onGoogleAccountLoggedInSuccessfully(lastSignedInAccount);
                } catch (Exception e) {
                    e.printStackTrace();
                    GoogleGamesLogger.e(e.toString());
                    // Only exceptions thrown synchronously while starting the player lookup land
                    // here. A failure of the lookup task itself goes to that task's failure
                    // listener instead.
                    finishOnError(new GoogleGamesError(-5000, "exception:-5000"));
                }
                return;
            }
        }

        mGoogleSignInClient = GoogleGamesUtil.buildGoogleGamesSignInClient(this);
        if (null == mGoogleSignInClient) {
            finishOnError(new GoogleGamesError(-5, "failed to build the Google SignIn Client"));
            return;
        }
        GoogleGamesLogger.d( "start the google games login process...");
        // The result comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * @param requestCode : request code,usually is to distinguish whether the login request or the request to show achievement
     * @param resultCode : result of the request,would be {@link Activity.RESULT_CANCELED} or {@link Activity.RESULT_OK}
     * @param intent : the data intent would contains the error message or the login profile
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct onActivityResult() called" +
                " => requestCode : " + requestCode + ", resultCode : " + resultCode);

        if (RC_SIGN_IN == requestCode) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            // Any result that is not a success goes to the error branch, including one from a user
            // who backs out of the sign-in screen, so cancellation reaches the callback as
            // onError.
            if (null != result && result.isSuccess() && null != result.getSignInAccount()) {
                GoogleGamesLogger.d("onActivityResult:login successfully");
                onGoogleAccountLoggedInSuccessfully(result.getSignInAccount());
            } else {
                GoogleGamesLogger.e("onActivityResult:failed after the login process");
                String message = "Unknown Error";
                // The status message is used only when the status exists and its message is
                // non-empty. Otherwise the fallback message stays.
                if (null != result && null != result.getStatus()) {
                    message = result.getStatus().getStatusMessage();
                    if (null == message || message.isEmpty()){
                        message = "Unknown Error";
                    }
                }
                finishOnError(new GoogleGamesError(-1, message));
            }
        } else if (requestCode == RC_SHOW_ACHIEVEMENTS) {
            // user has 'finished' with the achievement UI.
            GoogleGamesLogger.d("onActivityResult:return from showing achievements");
            // A result with any other request code does nothing here, and the activity stays open.
            end();
        }
    }

    /**
     * @param googleSignInAccount : the google game account
     */
    private void onGoogleAccountLoggedInSuccessfully(final GoogleSignInAccount googleSignInAccount) {
        googleSignInAccount.getServerAuthCode();
        // The players client is bound to the account that just signed in, not re-read from the
        // cache.
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        mPlayersClient.getCurrentPlayer().addOnSuccessListener(
                new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {

                        String displayName = player.getDisplayName();
                        String playerId = player.getPlayerId();
                        // The nickname is stored before the callback fires, so callback code can
                        // already read it.
                        NickNameUtils.updateGoogleGamesNickname(getApplicationContext(),
                                playerId, displayName);

                        GoogleGamesUserInfo googleGamesUserInfo = new GoogleGamesUserInfo(
                                displayName, playerId);

                        GoogleGamesLogger.d("login with google games successfully => "
                                + googleGamesUserInfo.toString());

                        // This calls end() and therefore finish(), but popupView still runs
                        // afterwards. finish only schedules destruction, and mGameActivity is
                        // cleared only in onDestroy, which comes later.
                        R2GoogleGamesLoginAct.this.finishOnSuccess(googleGamesUserInfo);

                        try {
                            // A popup failure is swallowed so it cannot alter a success that has
                            // already been reported.
                            popupView(googleSignInAccount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                String err = e.getLocalizedMessage();
                // A null or empty message becomes a fixed text, so the callback never receives an
                // empty error message.
                if (null == err || err.isEmpty()){
                    err = "Unknown Error";
                }
                GoogleGamesLogger.e("failed to login with google games, err => " + err);
                R2GoogleGamesLoginAct.this.finishOnError(new GoogleGamesError(-1, err));
            }
        });
    }

    private void popupView(GoogleSignInAccount googleSignInAccount) {
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct popupGoogleGamesLoginView() called");
        // Without a stored game activity, for example after onDestroy has run, there is no view to
        // attach popups to.
        if (null == mGameActivity){
            return;
        }

        try {
            // The games client is bound to the game activity rather than to this one, so banners
            // show over the game after this activity has finished.
            mGamesClient = Games.getGamesClient(mGameActivity, googleSignInAccount);
        } catch (Exception e) {
            e.printStackTrace();
            mGamesClient = null;
        }

        try {
            // set view for the popups.
            if (null != mGamesClient && null != mGameActivity && null != mGameActivity.findViewById(android.R.id.content)) {
                // The root content view of the game activity serves as the popup anchor, and the
                // result of attaching it is only logged.
                Task<Void> task = mGamesClient.setViewForPopups(mGameActivity.findViewById(android.R.id.content));
                if (null != task) {
                    task.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (null == task || !task.isSuccessful()) {
                                GoogleGamesLogger.d(" - failed to show the banner - ");
                            } else {
                                GoogleGamesLogger.d("- show the banner successfully - ");
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is told first and then the activity finishes. The callback is not cleared, so
     * it stays set until the next launchForLogin.
     */
    private void finishOnError(final GoogleGamesError errorResult){
        GoogleGamesLogger.e("R2GoogleGamesLoginAct finishOnError() called, error : " + errorResult);
        if (null != mLoginCallback) {
            mLoginCallback.onError(errorResult);
        }
        end();
    }

    private void finishOnCancel(){
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct finishOnCancel() called");
        if (null != mLoginCallback) {
            mLoginCallback.onCancel();
        }
        end();
    }

    private void finishOnSuccess(final GoogleGamesUserInfo loginResult){
        GoogleGamesLogger.d("R2GoogleGamesLoginAct finishOnSuccess() called");
        // The id-to-name mapping is saved before onSuccess, so code inside the callback can look
        // up the name by id.
        SharedPreferenceUtil.putGoogleGamesIdNameMapping(getBaseContext(), loginResult.getUserId(), loginResult.getName());
        if (null != mLoginCallback) {
            mLoginCallback.onSuccess(loginResult);
        }
        end();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct onStart() called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct onResume() called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct onStop() called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct onPause() called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoogleGamesLogger.d( "R2GoogleGamesLoginAct onDestroy() called");
        // popupView has used the game activity by now; let it go.
        mGameActivity = null;
    }

    /**
     * Clears only the per-instance clients before finishing. The static callback stays set until
     * the next launchForLogin; the game activity is let go at onDestroy.
     */
    private void end() {
        mAchievementsClient = null;
        mGamesClient = null;
        mPlayersClient = null;
        mGoogleSignInClient = null;
        // finish is needed so this activity does not remain in its separate task once the result
        // has been delivered.
        finish();
    }
}
