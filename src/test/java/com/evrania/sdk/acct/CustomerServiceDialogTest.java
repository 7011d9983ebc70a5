package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.evrania.sdk.common.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceDialogTest {

    private Activity game;

    @Before
    public void setUp() {
        game = Screen.game();
        Context ctx = game.getBaseContext();
        // What game init (is_chat, buoy_url, sign_key), login (user id) and the role login store.
        SharedPreferenceUtil.putIsChat(ctx, 1);
        SharedPreferenceUtil.putBuoyUrl(ctx, "http://127.0.0.1:18080/cs");
        SharedPreferenceUtil.putSignKey(ctx, "sk1");
        SharedPreferenceUtil.putUserId(ctx, "u42");
        SharedPreferenceUtil.putServerId(ctx, "s3");
        SharedPreferenceUtil.putRoleId(ctx, "r7");
    }

    @Test
    public void loadsTheServicePageWithTheAccountRoleAndSign() throws Exception {
        CustomerServiceDialog dialog = new CustomerServiceDialog(game, null);
        dialog.open();

        WebView page = Screen.view(dialog, "wb_customer_service");
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("7001" + "r7" + "s3" + "u42" + "sk1").getBytes(StandardCharsets.UTF_8))));
        assertEquals("http://127.0.0.1:18080/cs?uid=u42&server_id=s3&role_id=r7&lang="
                + Locale.getDefault().getLanguage() + "&game_id=7001&sign=" + sign, shadowOf(page).getLastLoadedUrl());

        Screen.tap(dialog, "rt_acct_close_icon_container");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aMessengerLinkOpensMessengerWhenInstalledAndClosesTheDialog() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(game.getPackageManager()).installPackage(messenger);
        CustomerServiceDialog dialog = new CustomerServiceDialog(game, null);
        dialog.open();

        WebView page = Screen.view(dialog, "wb_customer_service");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://user/123#Intent;end");

        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("fb-messenger://user/123#Intent;end", opened.getDataString());
        assertFalse(dialog.isShowing());
    }
}
