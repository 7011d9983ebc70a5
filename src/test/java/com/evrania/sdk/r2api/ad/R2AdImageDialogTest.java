/*
 * Drives the image-ad dialog through R2SDK.showAdImage, with the rule's server supplying ad info
 * for game 7001. showAd pumps the main looper until the cancel callback fires or the dialog shows
 * its main content. The tests then click the image, the close area and the check box, looking up
 * each view by resource name through R2AdUtils. The cancel counter is shared by all calls in a
 * test, so the assertions expect running totals. The one-day suppression is tested by rewriting
 * the stored show time.
 */
package com.evrania.sdk.r2api.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class R2AdImageDialogTest {
    private static final String GAME_ID = "7001";

    @Rule
    public GameServerRule serverRule = new GameServerRule();

    private Activity activity;
    private final AtomicInteger cancels = new AtomicInteger();

    @Before
    public void setUp() {
        R2SDK.initApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the ad and waits until it shows the picture, or ends. */
    private Dialog showAd() throws InterruptedException {
        R2SDK.showAdImage(activity, new R2AdCallback() {
            public void onCancel() {
                cancels.incrementAndGet();
            }
        });
        // The baseline counts cancels from earlier calls in the same test, so only a new cancel
        // ends the wait with null.
        int before = cancels.get();
        for (int i = 0; i < 250; i++) {
            // Idling the main looper runs the posted UI work, so results and dialog changes become
            // visible; the loop gives up after 250 rounds of 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (cancels.get() > before) {
                return null;
            }
            // The dialog counts as displayed only when it is showing and its main content layout
            // is visible.
            if (dialog != null && dialog.isShowing() && view(dialog, "rt_ad_maincontent_layout").getVisibility() == View.VISIBLE) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the ad neither showed nor ended");
    }

    private View view(Dialog dialog, String name) {
        // R2AdUtils.getId turns a layout resource name into its id within the activity's package.
        return dialog.findViewById(R2AdUtils.getId(activity, name));
    }

    @Test
    public void theAdShowsItsPictureOpensItsLinkAndClosesOnce() throws Exception {
        // The server gives the ad a size of 120 by 80.
        serverRule.server().setAd(GAME_ID, "https://game.example/event", 120, 80);

        Dialog dialog = showAd();
        assertNotNull(dialog);
        // Twice the server's size, the screen permitting.
        assertEquals(160, view(dialog, "rt_ad_image_view").getLayoutParams().height);

        // Clicking the picture opens the ad's link as an ACTION_VIEW intent.
        view(dialog, "rt_ad_image_view").performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://game.example/event", link.getDataString());

        view(dialog, "rt_ad_cancel_layout").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancels.get());
        // Pressing back after the dialog has closed must not report a second cancel, so the count
        // stays at 1.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels.get());
    }

    @Test
    public void notAgainTodayKeepsTheAdAwayForADay() throws Exception {
        serverRule.server().setAd(GAME_ID, "https://game.example/event", 120, 80);
        Dialog dialog = showAd();
        // Ticking the box before closing stores the show time for this game.
        view(dialog, "rt_ad_check_iv").performClick();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels.get());

        // Within a day the ad does not appear, and the call ends with a cancel, which brings the
        // total to 2.
        assertEquals(null, showAd());
        assertEquals(2, cancels.get());

        // A day later it shows again.
        R2AdUtils.saveLatestTimestampForShowingAdImage(activity, GAME_ID, R2AdUtils.getNowTimestamp() - 86401);
        // The stored time was set back by 86401, one more than the seconds in a day, so the window
        // has passed and the ad shows again.
        assertNotNull(showAd());
    }

    @Test
    public void noAdOrAnAdWithoutASizeEndsAtOnce() throws Exception {
        // With no ad set on the server, the call cancels at once.
        assertEquals(null, showAd());
        assertEquals(1, cancels.get());

        // A zero width alone is enough to end the call without a dialog.
        serverRule.server().setAd(GAME_ID, "https://game.example/event", 0, 80);
        assertEquals(null, showAd());
        assertEquals(2, cancels.get());
        // The request list proves that the ad info was fetched before the call ended; the
        // assertion message prints that list if the check fails.
        assertTrue(serverRule.server().received().toString(), serverRule.server().received().contains("/ad/info"));
    }
}
