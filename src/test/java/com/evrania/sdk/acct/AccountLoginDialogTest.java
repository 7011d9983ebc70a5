/*
 * Exercises the login dialog that R2SDK.loginWithUI opens, driving it with Screen taps and typing
 * against the local game server that GameServerRule provides. Each test starts from setUp, which
 * initialises the SDK, waits for its activation request and registers one email account. It then
 * calls open() to show the dialog with a callback that records "code msg" strings and the returned
 * login data. Requests are checked by counting the paths the server received, and stored state
 * through the SDK's preference and token helpers. The cases cover email login with the remember
 * box, token login, input checks, guest login, the Google and Facebook buttons, and password
 * recovery.
 */
package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.R2Login;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** R2SDK.loginWithUI. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginDialogTest {
    /**
     * Holds the game server for each test; its received() list gives the request paths it got,
     * which sent() counts.
     */
    @Rule
    public GameServerRule rule = new GameServerRule();

    private Activity game;
    /**
     * Each callback adds one "code msg" entry, so a single success prints as "[200 success]".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Written by the login callback and read by the test thread; volatile makes that write visible
     * whichever thread runs the callback.
     */
    private volatile ResponseLoginData data;

    @Before
    public void setUp() {
        game = Screen.game();
        R2SDK.initApp(RuntimeEnvironment.getApplication());
        // Waits until init's activation request has reached the server, so every test starts after
        // it.
        Screen.waitFor(() -> rule.server().received().contains("enplatTrack/active"));
        // Every test can log in with this email and password, and the wrong-password case relies
        // on the account existing.
        rule.server().addEmailAccount("player@example.com", "secret12");
    }

    private AccountLoginDialog open() {
        R2SDK.loginWithUI(game, (code, msg, d) -> {
            results.add(code + " " + msg);
            data = d;
        });
        // Fails the test if no login dialog is on screen after the call.
        return Screen.shown(AccountLoginDialog.class);
    }

    /**
     * Fills both fields and taps the login button; the tap idles the main looper, so local checks
     * and their toasts are done when this returns.
     */
    private void logIn(AccountLoginDialog dialog, String email, String password) {
        Screen.type(dialog, "rt_account_member_login_email_et", email);
        Screen.type(dialog, "rt_account_member_login_pass_et", password);
        Screen.tap(dialog, "rt_account_member_login_bt");
    }

    /**
     * Counts exact matches of a request path, so a repeated request shows up as 2.
     */
    private int sent(String request) {
        return Collections.frequency(rule.server().received(), request);
    }

    @Test
    public void emailLoginCallsBack200AndRemembersThePasswordOnlyWhenTicked() {
        // Games of flag 1000 show the find-password link instead of the remember box.
        rule.putMetaData("R2_NEW_GAME_FLAG", 200);
        AccountLoginDialog dialog = open();
        // With flag 200 the find-password link is hidden, which leaves the remember box usable.
        assertEquals(View.GONE, Screen.view(dialog, "rt_find_pwd").getVisibility());
        // Ticks the remember box before logging in, so the password gets stored.
        Screen.tap(dialog, "rt_account_remember_pwd_cb_iv");
        logIn(dialog, "player@example.com", "secret12");
        // The request answers on another thread, so this loop idles the looper until the callback
        // fires.
        Screen.waitFor(() -> !results.isEmpty());

        assertEquals("[200 success]", results.toString());
        assertEquals(1, sent("enplatLogin/mailLogin"));
        assertFalse(dialog.isShowing());
        // A successful login saves the returned uid as the current account and stores the token
        // for later token logins.
        assertEquals(data.getR2Uid(), CurrentAccountInfo.getCurrentAccountInfo(game).getR2Uid());
        assertEquals(data.getToken(), R2LoginTokenUtil.getLoginToken(game));
        assertEquals("player@example.com", SharedPreferenceUtil.getString(game, "r2accountloggedemail"));
        // Kept, but not as plain text.
        assertFalse(SharedPreferenceUtil.getString(game, "r2accountloggedpassword").contains("secret12"));

        // After a logout the screen shows again, filled in; untick and the password is forgotten.
        R2SDK.logout(game);
        // Reopening after logout fills both fields from what the first login stored.
        dialog = open();
        assertEquals("player@example.com", ((EditText) Screen.view(dialog, "rt_account_member_login_email_et")).getText().toString());
        assertEquals("secret12", ((EditText) Screen.view(dialog, "rt_account_member_login_pass_et")).getText().toString());
        // Tapping the label beside the box unticks it, the reverse of the earlier tap on the box
        // itself.
        Screen.tap(dialog, "rt_account_remember_pwd_tv");
        Screen.tap(dialog, "rt_account_member_login_bt");
        Screen.waitFor(() -> results.size() == 2);
        // With the box unticked, the stored password is cleared to an empty string.
        assertEquals("", SharedPreferenceUtil.getString(game, "r2accountloggedpassword"));
    }

    @Test
    public void aStoredTokenLogsInWithoutShowingTheScreen() {
        // A one-slot array lets the anonymous callback hand its result back to the test.
        final ResponseLoginData[] member = {null};
        R2Login login = new R2Login(game, new R2Callback<ResponseLoginData>() {
            public void onSuccess(ResponseLoginData result) { member[0] = result; }
            public void onError(R2Error error) { }
            public void onCancel() { }
        });
        // Logs in directly with the account from setUp, without the dialog, to get a token the
        // server accepts.
        login.initR2AccountLoginData("player@example.com", "secret12");
        login.setRequestUrl(R2RequestURL.LOGIN.getUrl(game));
        login.executeAsync();
        Screen.waitFor(() -> member[0] != null);
        // Storing that token is what lets the dialog log in on its own when it opens.
        R2LoginTokenUtil.saveOrUpdateLoginToken(game, member[0].getToken());

        AccountLoginDialog dialog = open();
        // The root container is taken now, so its visibility can be read after the automatic login
        // ends.
        View screen = Screen.view(dialog, "rt_acct_root_container_parent");
        Screen.waitFor(() -> !results.isEmpty());

        assertEquals("[200 success]", results.toString());
        assertEquals(member[0].getR2Uid(), data.getR2Uid());
        // Only a token request is sent, with no email login.
        assertEquals(1, sent("enplatLogin/tokenLogin"));
        // The form is INVISIBLE, not GONE, while the stored token is used.
        assertEquals(View.INVISIBLE, screen.getVisibility());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void badInputShowsItsErrorAndSendsNothing() {
        AccountLoginDialog dialog = open();
        // Baseline count; the four bad inputs below must add no requests.
        int before = rule.server().received().size();
        logIn(dialog, "", "secret12");
        assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());
        logIn(dialog, "player@", "secret12");
        assertEquals("The email address is not valid.", ShadowToast.getTextOfLatestToast());
        // A single space counts as no password.
        logIn(dialog, "player@example.com", " ");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        // Two characters fall below the 6 to 20 range.
        logIn(dialog, "player@example.com", "12");
        assertEquals("The password must be 6 to 20 letters, digits or symbols.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, rule.server().received().size());

        // A well-formed but wrong password does reach the server.
        logIn(dialog, "player@example.com", "wrong-password");
        // Five toasts: four from the local checks above plus one for the server's refusal.
        Screen.waitFor(() -> sent("enplatLogin/mailLogin") == 1 && ShadowToast.shownToastCount() == 5);
        // After the refusal the dialog stays open and no callback runs.
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void theGuestButtonLogsInAsGuestAfterTheGuestWarning() {
        AccountLoginDialog dialog = open();
        Screen.tap(dialog, "rt_account_guest_login_btn");
        // Tapping the guest button first shows a warning instead of logging in.
        Screen.waitFor(() -> Screen.showing(AcctAlertDialog.class) != null);

        AcctAlertDialog warning = Screen.shown(AcctAlertDialog.class);
        assertEquals(dialog.getContext().getString(dialog.getContext().getResources().getIdentifier(
                "rt_account_login_guest_warning", "string", game.getPackageName())),
                ((android.widget.TextView) Screen.view(warning, "rt_acct_alert_msg_tv")).getText().toString());
        // The warning has no cancel button, so confirming is the only way on.
        assertEquals(View.GONE, Screen.view(warning, "rt_acct_alert_cancel_bt").getVisibility());
        assertTrue(results.isEmpty());

        Screen.tap(warning, "rt_acct_alert_confirm_bt");
        // This is checked right after the tap with no waitFor, so the guest login completes within
        // the looper run that the tap performs.
        assertEquals("[200 success]", results.toString());
        assertTrue(data.isPureGuestAccount());
        // After the guest login the stored account type is "5", the same value the unbind flow in
        // AccountManageDialogTest waits for.
        assertEquals("5", CurrentAccountInfo.getCurrentAccountInfo(game).getType());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void googleAndFacebookButtonsStartTheirLogins() {
        AccountLoginDialog dialog = open();
        Screen.tap(dialog, "rt_account_google_login_btn");
        // getNextStartedActivity takes the next started activity off the queue, so the Facebook
        // check below sees only its own start.
        assertEquals("com.evrania.sdk.google.games.R2GoogleAccountSignInAct",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Screen.tap(dialog, "rt_account_facebook_login_btn");
        assertEquals("com.evrania.sdk.facebook.FbUtilActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findPasswordSendsTheResetLinkForAnEmail() {
        AccountLoginDialog dialog = open();
        // Without a flag set, the remember box is hidden and the find-password link shows instead.
        assertEquals(View.GONE, Screen.view(dialog, "rt_account_remember_pwd_c").getVisibility());
        Screen.tap(dialog, "rt_find_pwd");
        AccountFindPwdDialog find = Screen.shown(AccountFindPwdDialog.class);

        // Sending with an empty email field only shows a toast; no recovery request goes out.
        Screen.tap(find, "rt_send_link_bt");
        assertEquals("Please enter the email address of your account.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("enplatRecoverPwd/send"));

        Screen.type(find, "rt_email_et", "player@example.com");
        Screen.tap(find, "rt_send_link_bt");
        // The find dialog closes once the server answers.
        Screen.waitFor(() -> !find.isShowing());
        assertEquals(1, sent("enplatRecoverPwd/send"));
        assertEquals("A link to reset your password has been sent to your email.", ShadowToast.getTextOfLatestToast());
        // The login form is visible again behind it, and no login callback has run.
        assertEquals(View.VISIBLE, Screen.view(dialog, "rt_acct_root_container_parent").getVisibility());
        assertTrue(results.isEmpty());
    }
}
