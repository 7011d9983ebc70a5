package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Before
    public void setUp() {
        game = Screen.game();
        dialog = new AccountRegDialog(game, (code, msg, d) -> {
            results.add(code + " " + msg);
            data = d;
        });
        dialog.open();
    }

    private void register(String email, String password) {
        Screen.type(dialog, "rt_account_member_reg_email_et", email);
        Screen.type(dialog, "rt_account_member_reg_pwd_et", password);
        Screen.tap(dialog, "rt_account_member_reg_bt");
    }

    @Test
    public void createsTheEmailAccountAndLogsItIn() {
        register(" new@example.com ", "secret12");
        Screen.waitFor(() -> !results.isEmpty());

        assertEquals(Arrays.asList("200 success"), results);
        assertEquals(Arrays.asList("enplatLogin/mailReg"), rule.server().received());
        assertFalse(dialog.isShowing());
        CurrentAccountInfo saved = CurrentAccountInfo.getCurrentAccountInfo(game);
        assertEquals(data.getR2Uid(), saved.getR2Uid());
        assertFalse(saved.getR2Uid().isEmpty());
        assertEquals(data.getToken(), R2LoginTokenUtil.getLoginToken(game));
    }

    @Test
    public void badInputIsRefusedBeforeAnythingIsSentAndServerErrorsAreShown() {
        register("", "secret12");
        assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());
        register("not-an-email", "secret12");
        assertEquals("The email address is not valid.", ShadowToast.getTextOfLatestToast());
        register("new@example.com", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        register("new@example.com", "abc");
        assertEquals("The password must be 6 to 20 letters, digits or symbols.", ShadowToast.getTextOfLatestToast());
        assertTrue(rule.server().received().isEmpty());

        rule.server().addEmailAccount("taken@example.com", "secret12");
        register("taken@example.com", "secret12");
        Screen.waitFor(() -> rule.server().received().size() == 1 && dialog.isShowing()
                && "this email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        Screen.tap(dialog, "rt_acct_close_icon_container");
        assertEquals(Arrays.asList("-1 cancelled"), results);
    }

    @Test
    public void theTermsCheckboxDisablesRegisteringAndTheTermsOpenFromTheirText() {
        ImageView box = Screen.view(dialog, "rt_account_member_reg_terms_cb_iv");
        Button reg = Screen.view(dialog, "rt_account_member_reg_bt");
        assertTrue(reg.isEnabled());

        Screen.tap(dialog, "rt_account_member_reg_terms_cb_iv");
        assertFalse(reg.isEnabled());
        int unchecked = shadowOf(box.getDrawable()).getCreatedFromResId();
        Screen.tap(dialog, "rt_account_member_reg_terms_cb_iv");
        assertTrue(reg.isEnabled());
        assertEquals(game.getResources().getIdentifier("r2_login_checked", "drawable", game.getPackageName()),
                shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(game.getResources().getIdentifier("r2_login_unchecked", "drawable", game.getPackageName()), unchecked);

        Screen.tap(dialog, "rt_account_member_reg_terms_tv");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AcctUserTermsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
