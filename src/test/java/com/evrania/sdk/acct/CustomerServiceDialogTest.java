/*
 * Tests the customer service dialog in two cases. The first opens it from account management after
 * turning chat on and logging in a role, checks the URL's query, and fetches that URL from the
 * server to show the sign is accepted. The second feeds the page an intent link and checks that
 * Messenger starts, the dialog closes and the callback reports 200.
 */
package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.R2SDKAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceDialogTest {
    @Rule
    public GameServerRule rule = new GameServerRule();

    @Test
    public void opensFromAccountManagementWithTheAccountRoleAndASignTheServerAccepts() throws Exception {
        Activity game = Screen.game();
        R2SDKAPI api = R2SDKAPI.getInstance();
        R2SDK.initApp(RuntimeEnvironment.getApplication());
        // Turns chat on at the server; game init then stores the flag, which waitFor checks before
        // the management screen is opened.
        rule.server().setChat(true);
        R2SDK.getGameInit(game);
        Screen.waitFor(() -> SharedPreferenceUtil.getIsChat(game) == 1);
        final ResponseLoginData[] guest = {null};
        api.login(game, (code, msg, data) -> guest[0] = data);
        Screen.waitFor(() -> guest[0] != null);
        // Role r7 on server s3 for the guest; both ids reappear in the service URL.
        R2SDK.gameRoleAccountLogin(game, guest[0].getR2Uid(), "r7", "Hero", "1", "s3", "", false, null);

        R2SDK.launchAccountManagementUI(game, null);
        Screen.tap(Screen.shown(AccountManageDialog.class), "rt_custome_manage_bottom_bt");
        CustomerServiceDialog dialog = Screen.shown(CustomerServiceDialog.class);

        String url = shadowOf((WebView) Screen.view(dialog, "wb_customer_service")).getLastLoadedUrl();
        // Expected order of query parameters: uid, server, role, device language, game id 7001,
        // then the sign, which the server judges below.
        String prefix = rule.server().baseUrl() + "/service?uid=" + guest[0].getR2Uid() + "&server_id=s3&role_id=r7&lang="
                + Locale.getDefault().getLanguage() + "&game_id=7001&sign=";
        assertTrue(url, url.startsWith(prefix));
        // Fetching the URL for real lets the server check the sign; a 200 page naming the uid
        // means it was accepted.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Customer service for user " + guest[0].getR2Uid()));
        }

        Screen.tap(dialog, "rt_acct_close_icon_container");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aMessengerLinkOpensMessengerWhenInstalledAndClosesTheDialog() {
        Activity game = Screen.game();
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Registers the Messenger package as installed, so the dialog takes the Messenger path.
        shadowOf(game.getPackageManager()).installPackage(messenger);
        List<String> results = new ArrayList<>();
        CustomerServiceDialog dialog = new CustomerServiceDialog(game, (status, msg) -> results.add(status + " " + msg));
        dialog.open();

        WebView page = Screen.view(dialog, "wb_customer_service");
        // Feeds an intent link as if the page had navigated to it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://user/123#Intent;end");

        Intent opened = shadowOf(game).getNextStartedActivity();
        // The intent scheme is replaced by fb-messenger and the rest of the link is kept.
        assertEquals("fb-messenger://user/123#Intent;end", opened.getDataString());
        assertFalse(dialog.isShowing());
        // The callback arrives through the main looper, so it is checked only after idling.
        Screen.idle();
        assertEquals(Arrays.asList("200 success"), results);
    }
}
