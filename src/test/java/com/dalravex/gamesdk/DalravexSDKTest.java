/*
 * Robolectric tests of DalravexSDK's lifecycle, with RecordingPlatform as the platform. Before
 * each test, setUp loads the engine library, clears the recorded calls and resets the SDK's static
 * receiver and listener; most tests then go through startGame. The tests check what onCreate
 * writes and starts, that each engine entry reaches the platform in call order while malformed
 * JSON is dropped, that a platform class which cannot be instantiated fails onCreate, that
 * SendMessage reaches only a registered listener as OnResult JSON, and that RestartApp relaunches
 * the launcher activity.
 */
package com.dalravex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dalravex.gamesdk.base.DalravexPlatform;
import com.dalravex.gamesdk.common.DalravexSDKEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalravexSDKTest {

    /** Stands for the game's main activity, the app's launcher. */
    public static class GameActivity extends Activity {}

    private Application app;

    @Before
    public void setUp() {
        // The engine library has to be loaded before DalravexSDK.onCreate, as the engine does; its
        // path comes from a system property.
        EngineLibrary.load();
        app = RuntimeEnvironment.getApplication();
        // calls is static and shared by every RecordingPlatform instance, so it is emptied here to
        // keep the list assertions exact.
        RecordingPlatform.calls.clear();
        // DalravexSDK keeps one receiver per process in a static field; each test is a new process.
        ReflectionHelpers.setStaticField(DalravexSDK.class, "_msgRecver", null);
        ReflectionHelpers.setStaticField(DalravexSDK.class, "_msgListener", null);
    }

    /**
     * Builds and starts a GameActivity and hands it to onCreate with RecordingPlatform; onCreate
     * also starts DalravexSDKEntry, which tests can read back from the application's started
     * activities.
     */
    private Activity startGame() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        DalravexSDK.Inst().onCreate(RecordingPlatform.class, game, null);
        return game;
    }

    @Test
    public void onCreateRunsThePlatformWritesTheVersionAndStartsTheEntry() throws Exception {
        startGame();

        // The values after onCreate are the language, package version, package ID and spread ID,
        // in the order RecordingPlatform formats them.
        assertEquals(Arrays.asList("onCreate EN 1.0.0 1 1"), RecordingPlatform.calls);
        // onCreate writes the app version as plain text into appver.dalravex in the app's files
        // directory.
        File ver = new File(app.getFilesDir(), "appver.dalravex");
        assertEquals("1.0.0", new String(Files.readAllBytes(ver.toPath())));
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(DalravexSDKEntry.class.getName(), entry.getComponent().getClassName());

        DalravexSDK sdk = DalravexSDK.Inst();
        sdk.onResume();
        sdk.onPause();
        sdk.Init("{\"a\":1}");
        sdk.Login();
        sdk.Logout();
        sdk.SwitchAccount();
        sdk.Report("{\"type\":1}");
        sdk.Pay("{\"productId\":\"p\"}");
        sdk.CheckCreateRoleStatus("{\"serverId\":\"1\"}");
        sdk.Call("{\"method\":\"m\"}");
        sdk.Quit();
        // Neither malformed call shows up in the list below, so text that is not valid JSON never
        // reaches the platform.
        sdk.Init("not json");
        sdk.Pay("{");
        assertEquals(Arrays.asList("onCreate EN 1.0.0 1 1", "onResume", "onPause", "Init {\"a\":1}", "Login",
                "Logout", "SwitchAccount", "Report {\"type\":1}", "Pay {\"productId\":\"p\"}",
                "CheckCreateRoleStatus {\"serverId\":\"1\"}", "Call {\"method\":\"m\"}", "Quit"),
                RecordingPlatform.calls);
    }

    @Test
    public void aManifestWithoutTheVersionWritesAnEmptyOne() throws Exception {
        // With dalravex.version removed from the manifest meta-data, onCreate still writes the
        // file, but empty, while the platform's recorded values stay the same.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("dalravex.version");
        startGame();

        assertEquals("", new String(Files.readAllBytes(new File(app.getFilesDir(), "appver.dalravex").toPath())));
        assertEquals(Arrays.asList("onCreate EN 1.0.0 1 1"), RecordingPlatform.calls);
    }

    @Test
    public void aPlatformThatCannotBeMadeStopsOnCreateWithItsCause() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // onCreate creates the platform from the class it is given; for DalravexPlatform that
        // throws InstantiationException, which reaches the caller as the cause of a
        // RuntimeException.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> DalravexSDK.Inst().onCreate(DalravexPlatform.class, game, null));
        assertTrue(e.getCause() instanceof InstantiationException);
    }

    @Test
    public void sendMessageReachesTheListenerAsOnResult() throws Exception {
        // Sent before any listener is registered, so got never sees it; only the two later
        // messages are counted.
        DalravexSDK.SendMessage(1, 2, "hi");
        List<String> got = new ArrayList<>();
        DalravexSDK.Inst().RegisterListener((name, data) -> got.add(name + " " + data));
        // With no message argument, the message field is an empty string, as the first expected
        // string shows.
        DalravexSDK.SendMessage(1, 2);
        DalravexSDK.SendMessage(3, 4, new org.json.JSONObject().put("k", "v"));

        assertEquals(2, got.size());
        assertEquals("OnResult {\"result\":1,\"code\":2,\"message\":\"\"}", got.get(0));
        // A JSONObject message travels as its string form, so message reads back as the text
        // {"k":"v"} and not as a nested object.
        org.json.JSONObject second = new org.json.JSONObject(got.get(1).substring("OnResult ".length()));
        assertEquals(3, second.getInt("result"));
        assertEquals("{\"k\":\"v\"}", second.getString("message"));
    }

    @Test
    public void restartAppBringsTheLaunchActivityBack() {
        // Registers GameActivity as the MAIN/LAUNCHER activity so that the package manager has a
        // launch activity for RestartApp to bring back.
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        startGame();
        Intent entryIntent = shadowOf(app).getNextStartedActivity();
        // Creates the entry activity from the intent that onCreate started, so RestartApp runs
        // with the entry activity up, as it would after a real onCreate.
        Robolectric.buildActivity(DalravexSDKEntry.class, entryIntent).setup();

        DalravexSDK.Inst().RestartApp();
        // Runs the pending main-looper tasks before the relaunch intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals(GameActivity.class.getName(), relaunch.getComponent().getClassName());
        // All three flags must be set; any other flags on the intent are allowed.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        assertTrue((relaunch.getFlags() & flags) == flags);
    }
}
