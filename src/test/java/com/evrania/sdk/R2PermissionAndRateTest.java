/*
 * Tests the SDK's runtime permission request and its Google Play rating link under Robolectric. A
 * permission request starts R2PermissionRequestActivity from the game activity; the tests build
 * that screen from the started intent and feed it the system's answer through
 * onRequestPermissionsResult. Each callback outcome is appended to the shared results list, so
 * tests read outcomes by call order. The rating test registers fake activities so the store intent
 * either resolves or must fall back to the web page.
 */
package com.evrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.evrania.sdk.callbacks.R2RequestPermissionCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class R2PermissionAndRateTest {
    /**
     * Used both as the permissions asked for and as the permissions array in the simulated system
     * answer.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Rule
    public GameServerRule serverRule = new GameServerRule();

    private Application app;
    private Activity game;
    /**
     * Each callback call adds one entry, so results.get(n) is the outcome of the n-th reported
     * request.
     */
    private final List<String> results = new ArrayList<>();
    private final R2RequestPermissionCallback callback = new R2RequestPermissionCallback() {
        public void onGranted(HashSet<String> granted) {
            // A HashSet holding only the camera permission prints as
            // "[android.permission.CAMERA]", which is the text the tests compare against.
            results.add("granted " + granted);
        }

        public void onDenied() {
            results.add("denied");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK is initialised before any request.
        R2SDK.initApp(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Asks, and answers the system's dialog in the permission screen the SDK starts. */
    private Activity askAndAnswer(int answer) {
        R2SDK.requestPermission(game, CAMERA, "", callback);
        // The SDK's request starts the permission screen from the game activity. Building the
        // screen from this intent hands it whatever extras the SDK put there.
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(R2PermissionRequestActivity.class, started).setup().get();
        // Confirms the screen asked the system for the camera permission before the answer is
        // simulated.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the system dialog's intent from the screen's started list. Without this, a later
        // getNextStartedActivity on the screen would return that dialog instead of the settings
        // intent.
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
        // 1001 is the request code the screen is expected to match. The answer array has one entry
        // for the single permission.
        screen.onRequestPermissionsResult(1001, CAMERA, new int[]{answer});
        return screen;
    }

    @Test
    public void aGrantedPermissionIsReportedAtOnceOrAfterTheSystemDialog() {
        Activity screen = askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted [android.permission.CAMERA]", results.get(0));
        // Once the answer is reported, the permission screen finishes itself.
        assertTrue(screen.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        R2SDK.requestPermission(game, CAMERA, "", callback);
        assertEquals("granted [android.permission.CAMERA]", results.get(1));
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aDenialIsReportedAndNeverAskAgainOffersTheSettings() {
        // A rationale of true means the system could still ask again, so a denial here is only
        // reported as "denied".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("denied", results.get(0));

        // A denial with no rationale is the "never ask again" case, and the screen shows a dialog
        // offering the app settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        Activity screen = askAndAnswer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is the r2_request_permission_tips string resource, looked up by name
        // in the app's resources.
        assertEquals(app.getString(app.getResources().getIdentifier("r2_request_permission_tips", "string", app.getPackageName())),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Only the first denial was reported, so the never-ask-again path has added no callback
        // entry by this point.
        assertEquals(1, results.size());

        // The system cancels the request: an empty result is a denial.
        R2SDK.requestPermission(game, CAMERA, "", callback);
        screen = Robolectric.buildActivity(R2PermissionRequestActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Empty arrays are what the system sends when it cancels a request. The screen must report
        // them as a denial and still finish.
        screen.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals("denied", results.get(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateAppOpensTheStoreOrElseItsWebPage() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        // A Play Store component with a market-scheme VIEW filter lets the SDK's market intent
        // resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        // With activity checking on, starting an intent that nothing resolves fails. This lets the
        // test reach the SDK's web fallback.
        shadowOf(app).checkActivities(true);

        R2SDK.rateAppInGooglePlay(game, "com.game.example");
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.game.example", market.getDataString());
        // The market intent is aimed at the store's package, not left to any market handler.
        assertEquals("com.android.vending", market.getPackage());

        // Without the store, the market intent no longer resolves. The browser's https filter then
        // catches the fallback URL.
        shadowOf(app.getPackageManager()).removeActivity(store);
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        R2SDK.rateAppInGooglePlay(game, "com.game.example");
        assertEquals("https://play.google.com/store/apps/details?id=com.game.example",
                shadowOf(game).getNextStartedActivity().getDataString());
    }
}
