/*
 * Robolectric tests of Google account and Play Games sign-in, binding, achievements and logout
 * through R2SDK, R2SDKAPI and R2GoogleGamesApi, against the local game server from GameServerRule.
 * Each flow starts a sign-in activity, which GoogleSignInFlow.started finds and choose answers
 * with a player name, or with null for a cancel. Results come back through ApiResult or
 * ServerJobsTest.Result and are polled with ServerJobsTest.await. The tests check which open id
 * type each sign-in logs in as, that a cancel never reaches the server, that binding ties the
 * Google ids to the current account, and that achievements and logout depend on a signed-in
 * player.
 */
package com.evrania.sdk;

import static com.evrania.sdk.google.games.GoogleSignInFlow.choose;
import static com.evrania.sdk.google.games.GoogleSignInFlow.idle;
import static com.evrania.sdk.google.games.GoogleSignInFlow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleAccountSignInAct;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.R2GoogleGamesLoginAct;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Google account and Play Games jobs through R2SDK and R2SDKAPI, against the game-server stand-in and
 * the Google sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleJobsTest {
    /**
     * Starts the server with the manifest's app key and points R2_SERVER_URL at it before setUp,
     * then stops it after the test.
     */
    @Rule
    public GameServerRule rule = new GameServerRule();

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One started Activity hosts every sign-in flow the test opens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records what an R2APICallback gets. */
    static class ApiResult<T> implements R2APICallback<T> {
        /**
         * Both fields are volatile, so the test thread that polls them sees the values written on
         * the callback's thread.
         */
        volatile int code;
        volatile T data;

        /**
         * data is written before code, so once a poll sees a non-zero code, data is already
         * visible.
         */
        public void onCompleted(int code, String msg, T data) {
            this.data = data;
            this.code = code;
        }
    }

    private String signedInId() {
        // The id that Google sign-in reports for the account chosen last; the tests compare the
        // server-side ids with it.
        return GoogleSignIn.getLastSignedInAccount(app).getId();
    }

    @Test
    public void googleAccountLoginLogsInWithTheAccountAsType8() throws Exception {
        ServerJobsTest.Result<ResponseLoginData> result = new ServerJobsTest.Result<>();
        R2SDKAPI.getInstance().loginWithGoogleAccountUid(activity, result);
        // Answers the account chooser with Alice; the login reply then maps open id type 8 to that
        // account's id.
        choose(started(R2GoogleAccountSignInAct.class), "Alice");
        ServerJobsTest.await(() -> result.calls > 0);

        assertEquals(signedInId(), result.value.getOpenIdByType("8"));
        assertFalse(result.value.getToken().isEmpty());
    }

    @Test
    public void googleAccountLoginCancelledReportsCancel() throws Exception {
        ServerJobsTest.Result<ResponseLoginData> result = new ServerJobsTest.Result<>();
        R2SDKAPI.getInstance().loginWithGoogleAccountUid(activity, result);
        // Answering null is a cancel: the result is flagged cancelled, and no openLogin request
        // reaches the server.
        choose(started(R2GoogleAccountSignInAct.class), null);
        ServerJobsTest.await(() -> result.calls > 0);

        assertTrue(result.cancelled);
        assertFalse(rule.server().received().contains("enplatLogin/openLogin"));
    }

    @Test
    public void playGamesLoginLogsInWithThePlayerAsType3() throws Exception {
        ServerJobsTest.Result<ResponseLoginData> result = new ServerJobsTest.Result<>();
        // Type 3 opens the Play Games sign-in instead; the player id comes back as the GP uid and
        // resolves to the name Bob.
        R2SDKAPI.getInstance().loginWithNewThirdPartyUid(activity, "3", result);
        choose(started(R2GoogleGamesLoginAct.class), "Bob");
        ServerJobsTest.await(() -> result.calls > 0);

        String playerId = result.value.getGPUid();
        assertFalse(playerId.isEmpty());
        assertEquals("Bob", R2SDKAPI.getInstance().getGoogleGamesName(app, playerId));
    }

    @Test
    public void bindGoogleAccountAndPlayGamesToTheCurrentAccount() throws Exception {
        ApiResult<ResponseLoginData> guest = new ApiResult<>();
        // A guest login gives the account that both binds attach to; code stays 0 until
        // onCompleted runs.
        R2SDKAPI.getInstance().login(activity, guest);
        ServerJobsTest.await(() -> guest.code != 0);
        String r2Uid = guest.data.getR2Uid();

        ApiResult<ResponseBindThirdPartyUidData> account = new ApiResult<>();
        R2SDKAPI.getInstance().bindGoogleAccount(activity, r2Uid, account);
        choose(started(R2GoogleAccountSignInAct.class), "Carol");
        ServerJobsTest.await(() -> account.code != 0);
        // 200 is the success code, and the bound input uid equals the signed-in Google account id.
        assertEquals(200, account.code);
        assertEquals(signedInId(), account.data.getInputTPUid());

        ApiResult<ResponseBindThirdPartyUidData> games = new ApiResult<>();
        R2SDKAPI.getInstance().bindGoogleGames(activity, r2Uid, games);
        choose(started(R2GoogleGamesLoginAct.class), "Carol");
        ServerJobsTest.await(() -> games.code != 0);
        assertEquals(200, games.code);
        // The bound Play Games id resolves to Carol, and a relationship query by that id with type
        // 3 returns the guest's r2Uid.
        assertEquals("Carol", R2SDK.getGoogleGamesName(app, games.data.getInputTPUid()));
        assertEquals(r2Uid, new R2IdsRelationshipQuery(app, games.data.getInputTPUid(), "3", null).executeSync().getR2Uid());
    }

    @Test
    public void achievementsNeedASignedInPlayerAndShowTheirScreen() {
        // Without a signed-in player, both achievement calls return false and showAchievements
        // starts nothing, even after idling.
        assertFalse(R2SDK.unlockAchievement(activity, "first_win"));
        assertFalse(R2SDK.incrementAchievement(activity, "wins", 2));
        R2SDK.showAchievements(activity);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // After a Play Games sign-in as Dave, the same two calls return true.
        R2GoogleGamesApi.login(activity, null);
        choose(started(R2GoogleGamesLoginAct.class), "Dave");
        assertTrue(R2SDK.unlockAchievement(activity, "first_win"));
        assertTrue(R2SDK.incrementAchievement(activity, "wins", 2));

        R2SDK.showAchievements(activity);
        // showAchievements starts the login activity as a host, which opens AchievementsActivity
        // for a result.
        R2GoogleGamesLoginAct host = started(R2GoogleGamesLoginAct.class);
        idle();
        Intent screen = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AchievementsActivity.class.getName(), screen.getComponent().getClassName());
        // Closing the achievements screen ends the host.
        shadowOf(host).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertTrue(host.isFinishing());
    }

    @Test
    public void logoutSignsTheGoogleAccountOut() {
        R2GoogleGamesApi.login(activity, null);
        choose(started(R2GoogleGamesLoginAct.class), "Erin");
        // logoutGoogleAccount signs the Play Games player out as well.
        R2SDKAPI.getInstance().logoutGoogleAccount(activity);
        idle();
        assertFalse(R2GoogleGamesApi.hasLoggedIn(activity));

        R2GoogleGamesApi.login(activity, null);
        choose(started(R2GoogleGamesLoginAct.class), "Erin");
        assertTrue(R2GoogleGamesApi.hasLoggedIn(activity));
        // A general logout also signs the player out, after which unlockAchievement through
        // R2SDKAPI returns false.
        R2SDKAPI.getInstance().logout(activity);
        idle();

        assertFalse(R2GoogleGamesApi.hasLoggedIn(activity));
        assertFalse(R2SDKAPI.getInstance().unlockAchievement(activity, "first_win"));
    }
}
