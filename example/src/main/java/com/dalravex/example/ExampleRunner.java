/*
 * Drives a scripted play session under Robolectric. main runs the single JUnit test, which starts
 * a local game server configured from the manifest's meta-data, registers a launcher and a share
 * target with the shadow package manager, launches GameActivity, and then runs one command per
 * line of standard input. After each command, settle plays the device's part: it builds the
 * activities the code asked for, tears down finishing ones and hands their results to the caller,
 * prints new toasts and drives pending WebView loads. The state these steps share is the
 * started-activity stack, the toast count, the answered permission requests and the page map.
 * Touch commands pick their target from the top dialog or top activity, which is worked out from
 * that stack.
 */
package com.dalravex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravex.gamesdk.DalravexSDK;
import com.evrania.stub.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the host's part under Robolectric: starts the game-server stand-in, launches GameActivity
 * (the engine's main activity), then reads commands from standard input until it ends. Engine
 * calls run on an engine thread, as the engine makes them (ShowToast, which needs the UI thread,
 * runs there); the player's touches act on what shows.
 * The activities the SDK starts are started here and their results handed back, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    public static void main(String[] args) {
        // Goes through JUnitCore so that the Robolectric runner builds the Android sandbox before
        // session runs; the exit code is 1 if any failure was reported and 0 otherwise.
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("!! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One activity the runner started, with who started it and the request code of a result. */
    private static final class Started {
        /**
         * Keeps the controller and not just the activity, so that finishDoneActivities can pause,
         * stop and destroy it later.
         */
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        /**
         * -1 means no result is expected; finishDoneActivities calls onActivityResult only when
         * this is 0 or more and caller is non-null.
         */
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Entries are in launch order, so the top activity is found by scanning from the end;
     * finishDoneActivities removes entries whose activity is finishing.
     */
    private final List<Started> stack = new ArrayList<>();
    private Application app;
    /**
     * The ShadowToast count when printToasts last ran; a higher count means new toasts were shown.
     */
    private int toastsShown;
    /**
     * Requests already answered by a tap; pendingPermissions skips these, so an answered request
     * is not reported as pending again.
     */
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    /** The page each WebView was last seen to load. */
    private final Map<WebView, String> pages = new WeakHashMap<>();

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server starts before GameActivity is launched, so it is already listening when the
        // app first contacts it.
        GameServer server = startServer();
        // The launcher filter must exist before launch: DalravexSDKEntry resolves the launch class
        // through getLaunchIntentForPackage.
        registerLauncher();
        registerShareTarget();
        // Gives the device ID a fixed value, so every run reports the same identifier through
        // Settings.Secure.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d7e41");
        System.out.println("game server at " + server.baseUrl());
        // Launched with no caller and request code -1, so GameActivity finishing never produces an
        // onActivityResult.
        launch(new Intent(app, GameActivity.class), null, -1);
        // Settles once before reading input, so that whatever GameActivity's creation started or
        // posted is in place before the first command.
        settle();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Input ends the session at end of stream; blank lines and lines starting with # are
            // skipped.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println(">> " + line);
                try {
                    // A failing command is printed rather than rethrown, so one bad line does not
                    // end the session; the settle after it still runs.
                    command(line);
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
                settle();
            }
        } finally {
            // In a finally block, so the server also stops when reading input throws.
            server.stop();
        }
    }

    /**
     * The stand-in on the port of the manifest's R2_SERVER_URL, with its app key, an ad for the game
     * and a gift code, so that the settings and the terms page reach the same server.
     */
    private GameServer startServer() throws Exception {
        // GET_META_DATA asks for the manifest's meta-data bundle, which the next lines read.
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        GameServer server = new GameServer(new URL(info.metaData.getString("R2_SERVER_URL")).getPort(),
                info.metaData.getString("R2_APP_KEY"));
        server.start();
        // Uses get with String.valueOf because the meta-data value may be stored as a number
        // rather than a string.
        server.setAd(String.valueOf(info.metaData.get("R2_GAME_ID")), "https://game.example/event", 150, 100);
        server.addGiftCode("GIFT1");
        return server;
    }

    /** GameActivity is the app's launch activity, as the game's manifest would declare it. */
    private void registerLauncher() {
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        // addActivityIfNotPresent comes first, so that the intent filter is attached to a
        // component the package manager knows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** A chat app of the device that takes shared text. */
    private void registerShareTarget() throws IntentFilter.MalformedMimeTypeException {
        // This component is not a class on the classpath, so an intent aimed at it ends in
        // launch's "[outside]" branch; the ACTION_SEND text/plain filter lets a share intent
        // resolve to it.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    private void command(String line) throws Exception {
        // Splits at most once, so the argument keeps its inner spaces: "Pay {\"a\": 1}" gives name
        // "Pay" and arg "{\"a\": 1}", and a bare name gives arg "".
        String[] parts = line.split("\\s+", 2);
        String name = parts[0];
        final String arg = parts.length > 1 ? parts[1] : "";
        DalravexSDK sdk = DalravexSDK.Inst();
        switch (name) {
            // SDK calls go through engine() so that they run off the test thread; ShowToast alone
            // is called directly on the test thread.
            case "Init": engine(() -> sdk.Init(arg)); break;
            case "Login": engine(sdk::Login); break;
            case "Logout": engine(sdk::Logout); break;
            case "SwitchAccount": engine(sdk::SwitchAccount); break;
            case "Report": engine(() -> sdk.Report(arg)); break;
            case "Pay": engine(() -> sdk.Pay(arg)); break;
            case "CheckCreateRoleStatus": engine(() -> sdk.CheckCreateRoleStatus(arg)); break;
            case "Call": engine(() -> sdk.Call(arg)); break;
            case "Quit": engine(sdk::Quit); break;
            case "RestartApp": engine(sdk::RestartApp); break;
            case "RemoveSplash": engine(DalravexSDK::RemoveSplash); break;
            case "ShowToast": DalravexSDK.ShowToast(arg); break;
            case "tap": tap(arg); break;
            case "type": type(arg); break;
            case "back": back(); break;
            case "page": page(arg); break;
            case "js": js(arg); break;
            case "show": show(); break;
            // An unknown name is printed rather than thrown, so no exception line follows it.
            default: System.out.println("!! unknown command " + name);
        }
    }

    /** An engine call, made from the engine's own thread. */
    private void engine(Runnable call) throws InterruptedException {
        // join blocks until the call returns, so the settle that follows sees everything it
        // started; anything it posted to the main looper runs only when settle idles the looper.
        Thread thread = new Thread(call, "engine");
        thread.start();
        thread.join();
    }

    // ---- the device: started activities, results, permission requests, toasts ----

    /**
     * Runs the main looper until nothing has happened for a while (network replies included); the
     * device's clock moves on as time passes.
     */
    private void settle() throws InterruptedException {
        // Each pass advances the looper by the real time since the previous pass, so delayed posts
        // run once real time catches up. The method returns after more than 600 ms without change,
        // or after 15 s in all. For example, if the last change happens 1000 ms in, it returns on
        // the first pass after about 1600 ms.
        long start = System.currentTimeMillis();
        long quietSince = start;
        long ran = start;
        while (System.currentTimeMillis() - start < 15000) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            ran = now;
            // The non-short-circuit | runs all four checks on every pass; with ||, a pass that
            // started an activity would skip finishing, toasts and pages.
            boolean changed = startRequestedActivities() | finishDoneActivities() | printToasts() | loadPages();
            if (changed) {
                quietSince = now;
            } else if (now - quietSince > 600) {
                return;
            }
            // Sleeping 20 ms between passes gives background threads, such as network replies,
            // time to post their work.
            Thread.sleep(20);
        }
    }

    private boolean startRequestedActivities() {
        boolean any = false;
        Intent intent;
        // Drains every intent started since the last pass; the caller is the top activity at the
        // moment each intent is taken.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            int requestCode = -1;
            Activity caller = top();
            if (caller != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                // The identity check (==) against the caller's next for-result record tells a
                // startActivityForResult apart from a plain start; only a match consumes the
                // record and takes its request code.
                if (forResult != null && forResult.intent == intent) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            System.out.println("[start] " + describe(intent));
            launch(intent, caller, requestCode);
        }
        return any;
    }

    /** The intent with its extras, and those of an intent it holds (a share sheet's). */
    private static String describe(Intent intent) {
        // Recurses into extras that are themselves Intents and prints arrays element by element,
        // so a chooser's wrapped share intent shows its text.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return intent.toString();
        }
        List<String> items = new ArrayList<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            items.add(key + "=" + (value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        }
        return intent + " extras={" + String.join(", ", items) + "}";
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity caller, int requestCode) {
        // Only an explicit component whose class is on the classpath and extends Activity is
        // built; implicit intents and other apps' classes are only reported.
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            try {
                Class<?> c = Class.forName(intent.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(c)) {
                    cls = (Class<? extends Activity>) c;
                }
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            System.out.println("[outside] not an activity of this app; shown by the system");
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // As on a device, an activity that finishes in onCreate is neither started nor resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Pushed even when the activity finished in onCreate, so the next finishDoneActivities
        // reports it and delivers its result.
        stack.add(new Started(controller, caller, requestCode));
    }

    private boolean finishDoneActivities() {
        boolean any = false;
        // Walks from the end so that removing index i leaves the entries still to visit, below i,
        // in place.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Started s = stack.get(i);
            Activity activity = s.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            any = true;
            stack.remove(i);
            ShadowActivity shadow = shadowOf(activity);
            System.out.println("[finish] " + activity.getClass().getName() + " result=" + shadow.getResultCode());
            s.controller.pause().stop().destroy();
            if (s.requestCode >= 0 && s.caller != null) {
                // onActivityResult is protected, so it is called through reflection with the code
                // and data the finished activity set.
                ReflectionHelpers.callInstanceMethod(Activity.class, s.caller, "onActivityResult",
                        ClassParameter.from(int.class, s.requestCode),
                        ClassParameter.from(int.class, shadow.getResultCode()),
                        ClassParameter.from(Intent.class, shadow.getResultIntent()));
            }
        }
        return any;
    }

    private boolean printToasts() {
        // Only the latest text is printed: if two toasts show between passes, the count jumps by 2
        // but only the second text appears.
        int count = ShadowToast.shownToastCount();
        if (count == toastsShown) {
            return false;
        }
        toastsShown = count;
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        return true;
    }

    /**
     * Skips finishing activities and those whose task was moved to the back, as DalravexSDKEntry
     * does in onCreate; returns null when none is left.
     */
    private Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (!a.isFinishing() && !shadowOf(a).isTaskMovedToBack()) {
                return a;
            }
        }
        return null;
    }

    /** The dialog on top, if one shows over the top activity. */
    private Dialog topDialog() {
        // Only the newest showing dialog counts; if it belongs to an activity other than the top
        // one, the result is null rather than an older dialog.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return activityOf(dialogs.get(i).getContext()) == top() ? dialogs.get(i) : null;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers, such as a dialog's theme wrapper, until it reaches an
        // Activity; an application context yields null.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** What shows on top: the top dialog, else the top activity. */
    private View screen() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() != null ? top().getWindow().getDecorView() : null;
    }

    private ShadowActivity.PermissionsRequest pendingPermissions(Activity activity) {
        // Null when there is no activity, when the activity has made no request, or when its last
        // request was already answered.
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    // ---- the player's touches ----

    /** The view of that id name, else of that tag or shown text (or hint); null if none shows. */
    private View find(String name) {
        Dialog dialog = topDialog();
        // Looks the name up as an id in the app's package first, then among the platform's android
        // ids; 0 means neither has it.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        View view = null;
        // Searches the top dialog before the top activity, so a view in the dialog wins over one
        // of the same name behind it.
        for (View root : new View[] {dialog != null ? dialog.getWindow().getDecorView() : null,
                top() != null ? top().getWindow().getDecorView() : null}) {
            if (view == null && root != null) {
                view = id != 0 ? root.findViewById(id) : null;
                // An id match that is not shown falls back to a tag or text search within the same
                // root.
                view = view != null && view.isShown() ? view : findShown(root, name);
            }
        }
        return view;
    }

    private static View findShown(View view, String name) {
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // equals on the name means only a String tag can match.
        if (name.equals(view.getTag())) {
            return view;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint counts only when the text is empty, as on screen; comparison is exact and
            // case-sensitive.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && name.contentEquals(shown)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String idName) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = pendingPermissions(activity);
        // allow, deny and never answer the permission dialog only while a request is pending;
        // otherwise they are looked up as view names like any other.
        if (request != null && ("allow".equals(idName) || "deny".equals(idName) || "never".equals(idName))) {
            answerPermissions(activity, request, idName);
            return;
        }
        View view = find(idName);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " shows");
        }
        // A touch on a view that takes no clicks goes to the first parent that does.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            System.out.println("[tap] " + idName + " is disabled");
            return;
        }
        view.performClick();
    }

    /** The system's permission dialog: allow, deny, or deny and never ask again. */
    private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request, String answer) {
        // Every permission in the request gets the same answer. allow grants it; deny leaves the
        // rationale flag true and never sets it false, so the app's rationale check can tell deny
        // from never-ask-again.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if ("allow".equals(answer)) {
                shadowOf(app).grantPermissions(permission);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, "deny".equals(answer));
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        answered.add(request);
        // Delivered straight to the activity, as the system would after its dialog closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Types the text after the longest leading words that name a text field. */
    private void type(String arg) {
        // Tries prefixes from the longest down. For "user name Alice" (length 15, spaces at 4 and
        // 9), ends becomes [15, 9, 4]. If "user name" names an EditText, its text is set to
        // "Alice"; a match on the whole argument sets "".
        Matcher space = Pattern.compile("\\s+").matcher(arg);
        List<Integer> ends = new ArrayList<>();
        while (space.find()) {
            ends.add(0, space.start());
        }
        ends.add(0, arg.length());
        for (int end : ends) {
            View view = find(arg.substring(0, end));
            if (view instanceof EditText) {
                ((EditText) view).setText(arg.substring(end).trim());
                return;
            }
        }
        throw new IllegalArgumentException("no text field " + arg + " shows");
    }

    /** The back key, down and up, as the device sends it to what shows on top. */
    private void back() {
        // The target is fixed before both events, so the up event goes where the down event went.
        Dialog dialog = topDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else if (top() != null) {
                top().dispatchKeyEvent(event);
            }
        }
    }

    // ---- the browser: web views load their pages; the page navigates and calls the SDK ----

    /**
     * A WebView of a live activity or shown dialog that is told to load a page hears it start,
     * reach 100 % and finish, as on a device; the runner fetches the page to show its status.
     */
    private boolean loadPages() {
        // Takes the window of every stacked activity, including ones moved to the back, plus every
        // showing dialog.
        List<View> roots = new ArrayList<>();
        for (Started s : stack) {
            roots.add(s.controller.get().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        boolean any = false;
        for (View root : roots) {
            for (WebView view : webViews(root, new ArrayList<>())) {
                ShadowWebView web = shadowOf(view);
                String url = web.getLastLoadedUrl();
                // A WebView seen for the first time gets the page-load callbacks once, and its
                // last URL is loaded again. After that, a WebView is skipped until its last loaded
                // URL changes.
                if (!pages.containsKey(view)) {
                    web.performSuccessfulPageLoadClientCallbacks();
                    if (url != null) {
                        view.loadUrl(url);
                    }
                } else if (Objects.equals(url, pages.get(view))) {
                    continue;
                }
                pages.put(view, url);
                if (url != null) {
                    // Each new URL goes into the shadow's history and is printed with the fetched
                    // status; only a non-null URL counts as a change for settle.
                    web.pushEntryToHistory(url);
                    System.out.println("[page] " + url + fetch(url));
                    any = true;
                }
            }
        }
        return any;
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        // Does not descend into a WebView's own children; views are collected depth-first in child
        // order.
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The HTTP status and title of a web page. */
    private static String fetch(String url) {
        // Only URLs beginning with "http" are fetched; any other scheme yields "".
        if (!url.startsWith("http")) {
            return "";
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            // An error status (400 or more) reads the error stream, so the page title of an error
            // page is still printed.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Non-greedy and without DOTALL, so only a title on one line matches; for example,
            // status 200 with title Terms gives " (200 Terms)".
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(body);
            return " (" + status + (title.find() ? " " + title.group(1) : "") + ")";
        } catch (IOException e) {
            // A connection failure or timeout is printed in place of the status, so it never
            // aborts settle.
            return " (" + e + ")";
        }
    }

    /** The page on top navigates to url, as a link or redirect does, through its WebViewClient. */
    private void page(String url) {
        // Uses the first WebView in depth-first order of whatever shows on top.
        List<WebView> views = webViews(screen(), new ArrayList<>());
        if (views.isEmpty()) {
            throw new IllegalArgumentException("no web page shows");
        }
        WebView view = views.get(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // If the client's shouldOverrideUrlLoading returns true, the client handled the URL and
        // nothing is loaded.
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }

    /** The page on top calls a method of a JavaScript interface, on the WebView's bridge thread. */
    private void js(String arg) throws Exception {
        // The argument is "name.method" and an optional rest, for example "bridge.submit
        // {\"ok\":1}"; the rest is passed as a single String.
        String[] parts = arg.split("\\s+", 2);
        String[] names = parts[0].split("\\.", 2);
        for (WebView view : webViews(screen(), new ArrayList<>())) {
            // Without a dot in the name, target stays null and nothing matches, so the call ends
            // in the exception below.
            Object target = names.length < 2 ? null : shadowOf(view).getJavascriptInterface(names[0]);
            for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
                if (method.getName().equals(names[1]) && method.isAnnotationPresent(JavascriptInterface.class)
                        && method.getParameterCount() == parts.length - 1) {
                    method.setAccessible(true);
                    // Invoked on its own thread and joined; an exception thrown by the method is
                    // printed with its cause rather than reaching command.
                    Thread bridge = new Thread(() -> {
                        try {
                            method.invoke(target, (Object[]) (parts.length > 1 ? new String[] {parts[1]} : new String[0]));
                        } catch (InvocationTargetException e) {
                            System.out.println("!! " + e.getCause());
                        } catch (IllegalAccessException e) {
                            System.out.println("!! " + e);
                        }
                    }, "JavaBridge");
                    bridge.start();
                    bridge.join();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no JavaScript interface method " + parts[0] + " shows");
    }

    /**
     * Prints, in order, the activity stack, any pending permission request, the view tree of the
     * top dialog or else the top activity, and the latest toast.
     */
    private void show() {
        Dialog dialog = topDialog();
        Activity activity = top();
        System.out.println("[activities] " + activityNames());
        ShadowActivity.PermissionsRequest request = pendingPermissions(activity);
        if (request != null) {
            System.out.println("[permission dialog] " + String.join(", ", request.requestedPermissions)
                    + ": tap allow | tap deny | tap never");
        }
        if (dialog != null) {
            System.out.println("[dialog] " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        } else if (activity != null) {
            System.out.println("[screen] " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("[last toast] " + toast);
        }
    }

    private String activityNames() {
        List<String> names = new ArrayList<>();
        for (Started s : stack) {
            Activity a = s.controller.get();
            // Launch order, joined with " > ", so the rightmost name is the most recently started,
            // as in "GameActivity > DalravexSDKEntry (in the back)".
            names.add(a.getClass().getSimpleName() + (shadowOf(a).isTaskMovedToBack() ? " (in the back)" : ""));
        }
        return String.join(" > ", names);
    }

    /** Visible views that have an id name, text or page; others only through their children. */
    private void print(View view, String indent) {
        // An invisible view hides its subtree, matching what find and findShown can reach.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String idName = null;
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that are not resources, such as ones generated at run time, throw here; the
                // view is then printed without a name.
                idName = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                idName = null;
            }
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append(" \"").append(text.getText()).append('"');
            } else if (text.getHint() != null) {
                line.append(" hint \"").append(text.getHint()).append('"');
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
        }
        if (view instanceof WebView) {
            line.append(" page ").append(((WebView) view).getUrl());
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        if (view.getTag() instanceof String) {
            // The tag is inserted at the front, so it comes before the text.
            line.insert(0, " tag " + view.getTag());
        }
        // A view with no id name and nothing to show prints no line, but its children are still
        // visited one level deeper.
        if (idName != null || line.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + (idName != null ? " #" + idName : "") + line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
