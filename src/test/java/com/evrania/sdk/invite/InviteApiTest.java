/*
 * Exercises the invitation share and report calls of R2SDK under Robolectric, with the rule's
 * server receiving reports. The share test runs first with no app able to take a plain-text send,
 * then registers one through the shadow package manager and reads the invitation text out of the
 * chooser. The report test points the server address in the metadata at a closed port so that a
 * report is kept in shared preferences. It then restores the address and expects both reports
 * delivered, oldest first, and the store emptied. Callback results pile up in one list that the
 * assertions read by index.
 */
package com.evrania.sdk.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.r2api.callback.R2APICallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InviteApiTest {
    @Rule
    public GameServerRule serverRule = new GameServerRule();

    private Application app;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Each call adds one "code msg" string, so the first call is at index 0 and the second at
     * index 1.
     */
    private final R2APICallback<Void> callback = new R2APICallback<Void>() {
        public void onCompleted(int code, String msg, Void data) {
            results.add(code + " " + msg);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        R2SDK.initApp(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void shareOpensTheShareSheetWithTheInvitation() throws Exception {
        R2SDK.share(activity, "s1", "r1", "Knight", "https://game.example/icon.png", callback);
        // Nothing yet resolves a send intent, so the SDK answers -701 instead of starting an
        // activity.
        assertEquals("-701 nothing can share", results.get(0));

        ComponentName sharer = new ComponentName("com.chat.app", "com.chat.app.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        // The registered filter declares the default category and the text/plain type, which the
        // SDK's send intent is expected to match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        R2SDK.share(activity, "s1", "r1", "Knight", "https://game.example/icon.png", callback);

        assertEquals("200 success", results.get(1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real send intent in EXTRA_INTENT, so the invitation text is read
        // from that inner intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Knight") && text.contains("s1") && text.contains("https://game.example/icon.png"));
    }

    @Test
    public void aReportThatCannotBeSentGoesWithTheNextOne() throws Exception {
        String serverUrl = serverRule.server().baseUrl();
        // Nothing listens on port 1 of the loopback address, so this report fails and has to be
        // stored locally.
        serverRule.putMetaData("R2_SERVER_URL", "http://127.0.0.1:1");
        R2SDK.reportInvitation(app, "s1", "r1", "Knight");
        // Reporting runs off the test thread, so the test polls for the stored entry instead of
        // checking at once.
        waitFor(() -> SharedPreferenceUtil.getInviteInfo(app).size() == 1);

        serverRule.putMetaData("R2_SERVER_URL", serverUrl);
        R2SDK.reportInvitation(app, "s2", "r2", "Mage");
        // Two arrivals from a single new call show that the stored report went out together with
        // the fresh one.
        waitFor(() -> serverRule.server().invitations().size() == 2);

        List<Map<String, String>> invitations = serverRule.server().invitations();
        assertEquals("r1", invitations.get(0).get("roleId"));
        assertEquals("Knight", invitations.get(0).get("roleName"));
        assertEquals("s2", invitations.get(1).get("serverId"));
        // The game id is not passed to reportInvitation, so the SDK adds it itself.
        assertEquals("7001", invitations.get(1).get("gameId"));
        // The stored report is removed only after it has been sent.
        waitFor(() -> SharedPreferenceUtil.getInviteInfo(app).isEmpty());
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Checks up to 250 times, 20 ms apart, which is about five seconds, then asserts once more so
     * that a timeout fails the test instead of passing silently.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.holds());
    }
}
