/*
 * Exercises the registration dialog, which setUp reaches by opening the login screen through
 * R2SDK.loginWithUI and tapping its register link. Tests type an email and password and tap the
 * register button. They then check the login callback, the stored account data, the requests the
 * server received with the activation request removed, the input checks, and the terms box and
 * terms text.
 */
package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountRegDialogTest {
    @Rule
    public GameServerRule rule = new GameServerRule();

    private Activity game;
    private final List<String> results = new ArrayList<>();
    private volatile ResponseLoginData data;
    private AccountRegDialog dialog;

    /**
     * Kept so tests can check that the login screen closes after a registration and shows again
     * when registration is closed.
     */
    private AccountLoginDialog login;

    /** Register opens from the login screen (R2SDK.loginWithUI). */
    @Before
    public void setUp() {
        game = Screen.game();
        R2SDK.initApp(RuntimeEnvironment.getApplication());
        // The activation request must arrive first, so that sent() can remove it and compare only
        // what registration sends.
        Screen.waitFor(() -> rule.server().received().contains("enplatTrack/active"));
        R2SDK.loginWithUI(game, (code, msg, d) -> {
            results.add(code + " " + msg);
            data = d;
        });
        login = Screen.shown(AccountLoginDialog.class);
        Screen.tap(login, "rt_account_member_reg_c");
        dialog = Screen.shown(AccountRegDialog.class);
    }

    private List<String> sent() {
        // Removes one activation entry, so an empty list means registration sent nothing.
        List<String> sent = rule.server().received();
        sent.remove("enplatTrack/active");
        return sent;
    }

    private void register(String email, String password) {
        Screen.type(dialog, "rt_account_member_reg_email_et", email);
        Screen.type(dialog, "rt_account_member_reg_pwd_et", password);
        Screen.tap(dialog, "rt_account_member_reg_bt");
    }

    @Test
    public void createsTheEmailAccountAndLogsItIn() {
        // Spaces around the email do not stop the registration.
        register(" new@example.com ", "secret12");
        Screen.waitFor(() -> !results.isEmpty());

        assertEquals(Arrays.asList("200 success"), results);
        // Registration alone logs the account in; no separate login request follows.
        assertEquals(Arrays.asList("enplatLogin/mailReg"), sent());
        assertFalse(dialog.isShowing());
        // Both the register dialog and the login screen under it close.
        assertFalse(login.isShowing());
        CurrentAccountInfo saved = CurrentAccountInfo.getCurrentAccountInfo(game);
        assertEquals(data.getR2Uid(), saved.getR2Uid());
        // The saved uid holds a value, not an empty string.
        assertFalse(saved.getR2Uid().isEmpty());
        assertEquals(data.getToken(), R2LoginTokenUtil.getLoginToken(game));
    }

    @Test
    public void badInputIsRefusedBeforeAnythingIsSentAndServerErrorsAreShown() {
        // Each bad input below trips a different local check, in this order: email empty, email
        // invalid, password empty, password length.
        register("", "secret12");
        assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());
        register("not-an-email", "secret12");
        assertEquals("The email address is not valid.", ShadowToast.getTextOfLatestToast());
        register("new@example.com", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        register("new@example.com", "abc");
        assertEquals("The password must be 6 to 20 letters, digits or symbols.", ShadowToast.getTextOfLatestToast());
        // None of them reached the server.
        assertTrue(sent().isEmpty());

        rule.server().addEmailAccount("taken@example.com", "secret12");
        register("taken@example.com", "secret12");
        // After exactly one request, the server's refusal is shown as a toast and the dialog stays
        // open.
        Screen.waitFor(() -> sent().size() == 1 && dialog.isShowing()
                && "this email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // A failed registration gives no login callback.
        assertTrue(results.isEmpty());

        // Closed, it shows the login screen again.
        Screen.tap(dialog, "rt_acct_close_icon_container");
        assertTrue(results.isEmpty());
        assertEquals(View.VISIBLE, Screen.view(login, "rt_acct_root_container_parent").getVisibility());
    }

    @Test
    public void theTermsCheckboxDisablesRegisteringAndTheTermsOpenFromTheirText() {
        ImageView box = Screen.view(dialog, "rt_account_member_reg_terms_cb_iv");
        Button reg = Screen.view(dialog, "rt_account_member_reg_bt");
        // The terms box starts ticked, so registering is enabled.
        assertTrue(reg.isEnabled());

        Screen.tap(dialog, "rt_account_member_reg_terms_cb_iv");
        assertFalse(reg.isEnabled());
        // Resource id of the unticked drawable, saved for the check after ticking again.
        int unchecked = shadowOf(box.getDrawable()).getCreatedFromResId();
        Screen.tap(dialog, "rt_account_member_reg_terms_cb_iv");
        assertTrue(reg.isEnabled());
        assertEquals(game.getResources().getIdentifier("r2_login_checked", "drawable", game.getPackageName()),
                shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(game.getResources().getIdentifier("r2_login_unchecked", "drawable", game.getPackageName()), unchecked);

        // Tapping the terms text, not the box, opens the terms dialog.
        Screen.tap(dialog, "rt_account_member_reg_terms_tv");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AcctUserTermsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
