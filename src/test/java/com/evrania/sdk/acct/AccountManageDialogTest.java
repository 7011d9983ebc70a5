/*
 * Exercises the account management dialog from R2SDK.launchAccountManagementUI on a device that
 * setUp has just logged in as a guest through R2SDKAPI.login. The account kind on screen is
 * checked through the icon's drawable resource, the labels and which buttons are visible. Each
 * test then changes the account: it logs out, or binds an email, Google or Facebook, and for the
 * social binds unbinds again back to guest. Callbacks are recorded as "status msg" strings, and
 * server requests are counted by path.
 */
package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.facebook.FbScreens;
import com.evrania.sdk.google.games.GoogleSignInFlow;
import com.evrania.sdk.google.games.R2GoogleAccountSignInAct;
import com.evrania.sdk.r2api.R2SDKAPI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** R2SDK.launchAccountManagementUI for a guest's account. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageDialogTest {
    @Rule
    public GameServerRule rule = new GameServerRule();

    private Activity game;
    private final List<String> results = new ArrayList<>();
    /**
     * Guest login data from setUp; its uid must appear in the UID label.
     */
    private ResponseLoginData guest;
    private AccountManageDialog dialog;

    /**
     * The login must finish before the management screen opens, so that the screen shows the guest
     * account.
     */
    @Before
    public void setUp() {
        game = Screen.game();
        R2SDK.initApp(RuntimeEnvironment.getApplication());
        final ResponseLoginData[] login = {null};
        R2SDKAPI.getInstance().login(game, (code, msg, data) -> login[0] = data);
        Screen.waitFor(() -> login[0] != null);
        guest = login[0];
        // Records each callback as "status msg"; a logout gives "100 logout" and closing gives "-1
        // cancelled".
        R2SDK.launchAccountManagementUI(game, (status, msg) -> results.add(status + " " + msg));
        dialog = Screen.shown(AccountManageDialog.class);
    }

    private String text(String idName) {
        return ((TextView) Screen.view(dialog, idName)).getText().toString();
    }

    /**
     * Reads the resource id that Robolectric recorded when the icon's drawable was created, for
     * comparison with drawable(name).
     */
    private int shownIcon() {
        return shadowOf(((ImageView) Screen.view(dialog, "rt_account_manage_acct_icon_iv")).getDrawable()).getCreatedFromResId();
    }

    private int drawable(String name) {
        // Looks the drawable up by name at run time; getIdentifier returns 0 for an unknown name.
        return game.getResources().getIdentifier(name, "drawable", game.getPackageName());
    }

    private int sent(String request) {
        return Collections.frequency(rule.server().received(), request);
    }

    @Test
    public void showsTheGuestAccountAndLogsOutAfterTheGuestWarning() {
        assertEquals(drawable("rt_acct_guest_circle_icon"), shownIcon());
        assertEquals("Logged in as a guest", text("rt_account_manage_logged_tv"));
        assertEquals("UID:" + guest.getR2Uid(), text("rt_account_manage_uid_tv"));
        assertEquals("Bind account", text("rt_account_manage_middle_bt"));
        // This button is hidden here; CustomerServiceDialogTest taps it after turning chat on at
        // the server and running game init.
        assertEquals(View.GONE, Screen.view(dialog, "rt_custome_manage_bottom_bt").getVisibility());

        // For a guest, logging out asks for confirmation first.
        Screen.tap(dialog, "rt_account_manage_bottom_bt");
        AcctAlertDialog warning = Screen.shown(AcctAlertDialog.class);
        assertEquals("You are logged in as a guest. If you log out now, this guest account may be lost. Log out anyway?",
                ((TextView) Screen.view(warning, "rt_acct_alert_msg_tv")).getText().toString());
        // Cancelling dismisses the warning without any callback.
        Screen.tap(warning, "rt_acct_alert_cancel_bt");
        assertTrue(results.isEmpty());
        Screen.tap(dialog, "rt_account_manage_bottom_bt");
        Screen.tap(Screen.shown(AcctAlertDialog.class), "rt_acct_alert_confirm_bt");

        // Confirming calls back once with 100 and removes the stored token.
        assertEquals("[100 logout]", results.toString());
        assertFalse(dialog.isShowing());
        assertFalse(R2SDKAPI.getInstance().isTokenExists(game));
    }

    @Test
    public void bindsAnEmailFromTheTopButtonAndShowsTheMemberAccount() {
        Screen.tap(dialog, "rt_account_manage_top_bt");
        AccountBindMemberDialog bind = Screen.shown(AccountBindMemberDialog.class);
        Screen.type(bind, "rt_account_member_bind_email_et", "bound@example.com");
        Screen.type(bind, "rt_account_member_bind_pwd_et", "secret12");
        Screen.tap(bind, "rt_account_member_bind_terms_cb_iv");
        Screen.tap(bind, "rt_account_member_bind_bt");
        // The bind dialog closes when the server accepts the bind request.
        Screen.waitFor(() -> !bind.isShowing());

        assertEquals(1, sent("enplatLogin/mailBind"));
        // After the email bind, the same screen refreshes to the member icon, label and nickname.
        assertEquals(drawable("rt_acct_member_circle_icon"), shownIcon());
        assertEquals("Logged in with an email account", text("rt_account_manage_logged_tv"));
        assertEquals("Name:bound@example.com", text("rt_account_manage_nickname_tv"));
        // A bound email account shows neither the top bind button nor the middle button.
        assertEquals(View.GONE, Screen.view(dialog, "rt_account_manage_top_bt").getVisibility());
        assertEquals(View.GONE, Screen.view(dialog, "rt_account_manage_middle_bt").getVisibility());

        // Closing from the close icon reports -1 instead of a logout.
        Screen.tap(dialog, "rt_acct_close_icon_container");
        assertEquals("[-1 cancelled]", results.toString());
    }

    /** Confirms the unbind warning that the middle button of a bound account shows. */
    private void unbind() {
        assertEquals("Unbind account", text("rt_account_manage_middle_bt"));
        Screen.tap(dialog, "rt_account_manage_middle_bt");
        AcctAlertDialog warning = Screen.shown(AcctAlertDialog.class);
        // In this warning the cancel button reads Upgrade; the test confirms instead.
        assertEquals("Upgrade", ((TextView) Screen.view(warning, "rt_acct_alert_cancel_bt")).getText().toString());
        Screen.tap(warning, "rt_acct_alert_confirm_bt");
        // Waits for the unbind request and for the stored account type to return to "5", the type
        // the guest login left.
        Screen.waitFor(() -> sent("enplatLogin/openDel") == 1 && "5".equals(CurrentAccountInfo.getCurrentAccountInfo(game).getType()));
        // The condition can turn true before the dialog's refresh has run on the main looper;
        // idling once more lets the icon and label update before they are read.
        Screen.idle();
        assertEquals(drawable("rt_acct_guest_circle_icon"), shownIcon());
        assertEquals("Bind account", text("rt_account_manage_middle_bt"));
    }

    @Test
    public void bindsGoogleToTheGuestAndUnbindsItAfterTheWarning() {
        // For a guest the middle button reads Bind account and opens the bind choice dialog.
        Screen.tap(dialog, "rt_account_manage_middle_bt");
        AccountBindDialog bind = Screen.shown(AccountBindDialog.class);
        Screen.tap(bind, "rt_account_bind_google_bt_container");
        // Answers the Google sign-in activity that the bind started, with the name "Ann".
        GoogleSignInFlow.choose(GoogleSignInFlow.started(R2GoogleAccountSignInAct.class), "Ann");
        Screen.waitFor(() -> !bind.isShowing());

        assertEquals(1, sent("enplatLogin/openBind"));
        // Stored account type after a Google bind.
        assertEquals("8", CurrentAccountInfo.getCurrentAccountInfo(game).getType());
        assertEquals(drawable("rt_acct_google_circle_icon"), shownIcon());
        assertEquals("Logged in with Google", text("rt_account_manage_logged_tv"));
        // Then unbinds and expects the guest screen again.
        unbind();
    }

    @Test
    public void bindsFacebookToTheGuestAndUnbindsItAfterTheWarning() {
        Screen.tap(dialog, "rt_account_manage_middle_bt");
        AccountBindDialog bind = Screen.shown(AccountBindDialog.class);
        Screen.tap(bind, "rt_account_bind_facebook_bt_container");
        // Drives the Facebook helper activity that the bind opened, with the name "Bob".
        FbScreens.answerSignIn(FbScreens.openFbUtil(), "Bob");
        Screen.waitFor(() -> !bind.isShowing());

        assertEquals(1, sent("enplatLogin/openBind"));
        // Stored account type after a Facebook bind.
        assertEquals("2", CurrentAccountInfo.getCurrentAccountInfo(game).getType());
        assertEquals(drawable("rt_acct_facebook_circle_icon"), shownIcon());
        assertEquals("Logged in with Facebook", text("rt_account_manage_logged_tv"));
        unbind();
    }
}
