package com.evrania.sdk.google.games;

import static com.evrania.sdk.google.games.GoogleSignInFlow.choose;
import static com.evrania.sdk.google.games.GoogleSignInFlow.idle;
import static com.evrania.sdk.google.games.GoogleSignInFlow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.google.android.gms.games.AchievementsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class R2GoogleGamesDelegateTest {

    /** Records what a sign-in reports, as "success <result>", "cancel" or "error <code> <msg>". */
    static class Recorder<T> implements GoogleGamesCallback<T> {
        final List<Object> calls = new ArrayList<>();
        T result;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls.add("success");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onError(GoogleGamesError error) {
            calls.add("error " + error.getCode() + " " + error.getMsg());
        }
    }

    private Activity game;
    private R2GoogleGamesDelegate delegate;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        delegate = R2GoogleGamesDelegate.getInstance();
    }

    private GoogleAccountInfo signInWithGoogleAccount(String name) {
        Recorder<GoogleAccountInfo> cb = new Recorder<>();
        delegate.loginWithGoogleAccount(game, cb);
        R2GoogleAccountSignInAct act = started(R2GoogleAccountSignInAct.class);
        choose(act, name);
        assertEquals(List.of("success"), cb.calls);
        assertTrue(act.isFinishing());
        return cb.result;
    }

    @Test
    public void googleAccountSignInGivesTheChosenAccountAndIsKept() {
        GoogleAccountInfo info = signInWithGoogleAccount("Alice");

        assertEquals("Alice", info.getName());
        assertFalse(info.getUid().isEmpty());
        assertEquals("Alice", SharedPreferenceUtil.getGoogleAccountIdNameMapping(game, info.getUid()));
        assertTrue(delegate.hasLoggedIn(game));

        // The next sign-in takes the kept account at once, without the chooser.
        Recorder<GoogleAccountInfo> again = new Recorder<>();
        delegate.loginWithGoogleAccount(game, again);
        assertTrue(started(R2GoogleAccountSignInAct.class).isFinishing());
        assertEquals(info.getUid(), again.result.getUid());
    }

    @Test
    public void googleAccountSignInCancelledOrFailed() {
        Recorder<GoogleAccountInfo> cb = new Recorder<>();
        delegate.loginWithGoogleAccount(game, cb);
        choose(started(R2GoogleAccountSignInAct.class), null);
        assertEquals(List.of("cancel"), cb.calls);

        // A chooser that returns no data is an error.
        Recorder<GoogleAccountInfo> failed = new Recorder<>();
        delegate.loginWithGoogleAccount(game, failed);
        R2GoogleAccountSignInAct act = started(R2GoogleAccountSignInAct.class);
        Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("error -1 Unknown Error"), failed.calls);
        assertFalse(delegate.hasLoggedIn(game));
    }

    @Test
    public void playGamesSignInGivesThePlayer() {
        Recorder<GoogleGamesUserInfo> cb = new Recorder<>();
        delegate.login(game, cb);
        R2GoogleGamesLoginAct act = started(R2GoogleGamesLoginAct.class);
        choose(act, "Bob");

        assertEquals(List.of("success"), cb.calls);
        assertEquals("Bob", cb.result.getName());
        assertFalse(cb.result.getUserId().isEmpty());
        assertEquals("Bob", SharedPreferenceUtil.getGoogleGamesIdNameMapping(game, cb.result.getUserId()));
        assertTrue(act.isFinishing());
    }

    @Test
    public void playGamesSignInCancelledIsAnError() {
        Recorder<GoogleGamesUserInfo> cb = new Recorder<>();
        delegate.login(game, cb);
        choose(started(R2GoogleGamesLoginAct.class), null);
        assertEquals(List.of("error -1 Sign in cancelled"), cb.calls);
    }

    @Test
    public void achievementsNeedASignedInAccount() {
        assertFalse(delegate.unlockAchievement(game, "first_win"));
        assertFalse(delegate.incrementAchievement(game, "wins", 2));
        delegate.showAchievements(game);
        idle();
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());

        Recorder<GoogleGamesUserInfo> cb = new Recorder<>();
        delegate.login(game, cb);
        choose(started(R2GoogleGamesLoginAct.class), "Carol");
        assertTrue(delegate.unlockAchievement(game, "first_win"));
        assertTrue(delegate.incrementAchievement(game, "wins", 2));

        delegate.showAchievements(game);
        R2GoogleGamesLoginAct host = started(R2GoogleGamesLoginAct.class);
        idle();
        Intent screen = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AchievementsActivity.class.getName(), screen.getComponent().getClassName());
        // Closing the achievements screen ends the host.
        shadowOf(host).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertTrue(host.isFinishing());
    }

    @Test
    public void logoutSignsTheAccountOut() {
        signInWithGoogleAccount("Dave");

        delegate.logoutGoogleAccount(game, null);
        idle();

        assertFalse(delegate.hasLoggedIn(game));
        assertFalse(delegate.unlockAchievement(game, "first_win"));
    }
}
