/*
 * Opens the user terms screen through R2SDKAPI.launchUserTermsUI and checks that it loads this
 * game's terms page. The page stays hidden behind a progress view until loading reaches 100, and
 * agreeing calls back with 200 and closes the dialog.
 */
package com.evrania.sdk.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.evrania.sdk.r2api.R2SDKAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** R2SDKAPI.launchUserTermsUI. */
public class AcctUserTermsDialogTest {

    @Test
    public void loadsTheGamesTermsPageAndAgreeingCallsBack200() {
        List<String> results = new ArrayList<>();
        R2SDKAPI.getInstance().launchUserTermsUI(Screen.game(), (status, msg) -> results.add(status + " " + msg));
        AcctUserTermsDialog dialog = Screen.shown(AcctUserTermsDialog.class);

        WebView page = Screen.view(dialog, "rt_acct_user_terms_wv");
        // "gameId" in rt_acct_user_terms_url is replaced by the manifest's R2_GAME_ID.
        assertEquals("http://127.0.0.1:18080/terms/7001", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, page.getVisibility());
        // Simulates the page finishing; the dialog's WebChromeClient then shows the page and hides
        // the progress view.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, Screen.view(dialog, "rt_acct_user_terms_progress_iv").getVisibility());

        // Agreeing reports once, as "200 success", and dismisses the dialog.
        Screen.tap(dialog, "rt_acct_user_terms_agree_bt");
        assertEquals(Arrays.asList("200 success"), results);
        assertFalse(dialog.isShowing());
    }
}
