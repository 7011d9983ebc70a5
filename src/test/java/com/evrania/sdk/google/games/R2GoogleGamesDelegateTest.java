/*
 * Runs R2GoogleGamesDelegate's Google account and Play Games sign-ins through the activities they
 * start, with GoogleSignInFlow answering the account chooser as the user would. One test checks
 * that a signed-in account's uid-to-name mapping is saved in shared preferences, and that a second
 * sign-in returns the same uid while its activity finishes without showing the chooser. The other
 * tests check that a cancelled or empty chooser result reaches the callback as error -1 and
 * finishes the activity.
 */
package com.evrania.sdk.google.games;

import static com.evrania.sdk.google.games.GoogleSignInFlow.choose;
import static com.evrania.sdk.google.games.GoogleSignInFlow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;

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
        /**
         * Calls are recorded in order, so a test can compare the whole sequence, for example
         * exactly one error and no success.
         */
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
        // A plain resumed activity plays the game that calls the SDK.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The delegate is a singleton, so the account from the first sign-in is still there when
        // the second half of the first test signs in again.
        delegate = R2GoogleGamesDelegate.getInstance();
    }

    @Test
    public void googleAccountSignInTakesTheKeptAccountWithoutTheChooser() {
        Recorder<GoogleAccountInfo> first = new Recorder<>();
        delegate.loginWithGoogleAccount(game, first);
        // started() takes the activity the delegate launched from the application. choose() then
        // signs in as Alice in the chooser that activity opened.
        choose(started(R2GoogleAccountSignInAct.class), "Alice");
        assertEquals("Alice", first.result.getName());
        assertEquals("Alice", SharedPreferenceUtil.getGoogleAccountIdNameMapping(game, first.result.getUid()));

        Recorder<GoogleAccountInfo> again = new Recorder<>();
        delegate.loginWithGoogleAccount(game, again);
        // On the repeat sign-in the activity finishes at once, and the callback already holds the
        // same uid as the first sign-in.
        assertTrue(started(R2GoogleAccountSignInAct.class).isFinishing());
        assertEquals(first.result.getUid(), again.result.getUid());
    }

    @Test
    public void googleAccountSignInWithoutAnAnswerIsAnError() {
        // A chooser that returns no data is an error (cancel: GoogleJobsTest).
        Recorder<GoogleAccountInfo> failed = new Recorder<>();
        delegate.loginWithGoogleAccount(game, failed);
        R2GoogleAccountSignInAct act = started(R2GoogleAccountSignInAct.class);
        Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with no data plays a chooser that came back empty. It must be reported
        // as "Unknown Error", not as a cancel.
        shadowOf(act).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("error -1 Unknown Error"), failed.calls);
        assertTrue(act.isFinishing());
        // A failed sign-in must leave the delegate not logged in.
        assertFalse(delegate.hasLoggedIn(game));
    }

    @Test
    public void playGamesSignInCancelledOrFailedIsAnError() {
        Recorder<GoogleGamesUserInfo> cb = new Recorder<>();
        delegate.login(game, cb);
        // A null name presses the chooser's cancel button. Play Games sign-in reports that as
        // error -1 "Sign in cancelled", not through onCancel.
        choose(started(R2GoogleGamesLoginAct.class), null);
        assertEquals(List.of("error -1 Sign in cancelled"), cb.calls);

        Recorder<GoogleGamesUserInfo> failed = new Recorder<>();
        delegate.login(game, failed);
        R2GoogleGamesLoginAct act = started(R2GoogleGamesLoginAct.class);
        Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("error -1 Unknown Error"), failed.calls);
        assertTrue(act.isFinishing());
    }
}
