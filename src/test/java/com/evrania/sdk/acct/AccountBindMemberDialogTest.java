package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2Login;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.login.R2TempLogin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountBindMemberDialogTest {
    @Rule
    public GameServerRule rule = new GameServerRule();

    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        game = Screen.game();
    }

    private AccountBindMemberDialog open() {
        AccountBindMemberDialog dialog = new AccountBindMemberDialog(game, (status, msg) -> results.add(status + " " + msg));
        dialog.open();
        Screen.type(dialog, "rt_account_member_bind_email_et", "bound@example.com");
        Screen.type(dialog, "rt_account_member_bind_pwd_et", "secret12");
        return dialog;
    }

    @Test
    public void bindsAnEmailToTheGuestAccountAfterTheTermsAreTicked() {
        final ResponseLoginData[] guest = {null};
        new R2TempLogin(game, (code, msg, data) -> guest[0] = data).doLogin();
        Screen.waitFor(() -> guest[0] != null);
        AccountBindMemberDialog dialog = open();

        Button bind = Screen.view(dialog, "rt_account_member_bind_bt");
        assertFalse(bind.isEnabled());
        Screen.tap(dialog, "rt_account_member_bind_terms_cb_iv");
        Screen.tap(dialog, "rt_account_member_bind_bt");
        Screen.waitFor(() -> !results.isEmpty());

        assertEquals(Arrays.asList("200 bound@example.com"), results);
        assertFalse(dialog.isShowing());
        assertEquals("enplatLogin/mailBind", rule.server().received().get(rule.server().received().size() - 1));
        CurrentAccountInfo saved = CurrentAccountInfo.getCurrentAccountInfo(game);
        assertEquals("bound@example.com", saved.getMemberAccountUid());
        assertEquals(guest[0].getR2Uid(), saved.getR2Uid());

        // The email and password now log in to the same account.
        final ResponseLoginData[] member = {null};
        R2Login login = new R2Login(game, new R2Callback<ResponseLoginData>() {
            public void onSuccess(ResponseLoginData result) { member[0] = result; }
            public void onError(R2Error error) { }
            public void onCancel() { }
        });
        login.initR2AccountLoginData("bound@example.com", "secret12");
        login.setRequestUrl(R2RequestURL.LOGIN.getUrl(game));
        login.executeAsync();
        Screen.waitFor(() -> member[0] != null);
        assertEquals(guest[0].getR2Uid(), member[0].getR2Uid());
    }

    @Test
    public void withoutALoggedInAccountNothingIsSent() {
        AccountBindMemberDialog dialog = open();
        Screen.tap(dialog, "rt_account_member_bind_terms_cb_iv");
        Screen.tap(dialog, "rt_account_member_bind_bt");

        assertEquals("r2uid is null", ShadowToast.getTextOfLatestToast());
        assertTrue(rule.server().received().isEmpty());
        Screen.tap(dialog, "rt_acct_close_icon_container");
        assertEquals(Arrays.asList("-1 cancelled"), results);
    }
}
