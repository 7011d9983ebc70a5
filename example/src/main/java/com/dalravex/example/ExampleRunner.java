package com.dalravex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("!! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One activity the runner started, with who started it and the request code of a result. */
    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Started> stack = new ArrayList<>();
    private Application app;
    private int toastsShown;
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GameServer server = startServer();
        registerLauncher();
        System.out.println("game server at " + server.baseUrl());
        launch(new Intent(app, GameActivity.class), null, -1);
        settle();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println(">> " + line);
                try {
                    command(line);
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
                settle();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The stand-in on a free port, with the manifest's app key, an ad for the game and a gift code;
     * R2_SERVER_URL points at it.
     */
    private GameServer startServer() throws Exception {
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        GameServer server = new GameServer(0, info.metaData.getString("R2_APP_KEY"));
        server.start();
        server.setAd(String.valueOf(info.metaData.get("R2_GAME_ID")), "https://game.example/event", 150, 100);
        server.addGiftCode("GIFT1");
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("R2_SERVER_URL", server.baseUrl());
        return server;
    }

    /** GameActivity is the app's launch activity, as the game's manifest would declare it. */
    private void registerLauncher() {
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String name = parts[0];
        final String arg = parts.length > 1 ? parts[1] : "";
        DalravexSDK sdk = DalravexSDK.Inst();
        switch (name) {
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
            case "show": show(); break;
            default: System.out.println("!! unknown command " + name);
        }
    }

    /** An engine call, made from the engine's own thread. */
    private void engine(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call, "engine");
        thread.start();
        thread.join();
    }

    // ---- the device: started activities, results, permission requests, toasts ----

    /** Runs the main looper until nothing has happened for a while (network replies included). */
    private void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - start < 15000) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = startRequestedActivities() | finishDoneActivities() | printToasts();
            long now = System.currentTimeMillis();
            if (changed) {
                quietSince = now;
            } else if (now - quietSince > 600) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private boolean startRequestedActivities() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            int requestCode = -1;
            Activity caller = top();
            if (caller != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            System.out.println("[start] " + intent + (intent.getExtras() != null ? " extras=" + intent.getExtras() : ""));
            launch(intent, caller, requestCode);
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity caller, int requestCode) {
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Started(controller, caller, requestCode));
    }

    private boolean finishDoneActivities() {
        boolean any = false;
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
                ReflectionHelpers.callInstanceMethod(Activity.class, s.caller, "onActivityResult",
                        ClassParameter.from(int.class, s.requestCode),
                        ClassParameter.from(int.class, shadow.getResultCode()),
                        ClassParameter.from(Intent.class, shadow.getResultIntent()));
            }
        }
        return any;
    }

    private boolean printToasts() {
        int count = ShadowToast.shownToastCount();
        if (count == toastsShown) {
            return false;
        }
        toastsShown = count;
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        return true;
    }

    private Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (!a.isFinishing() && !shadowOf(a).isTaskMovedToBack()) {
                return a;
            }
        }
        return null;
    }

    /** The dialog on top, if one shows. */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private ShadowActivity.PermissionsRequest pendingPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    // ---- the player's touches ----

    private View find(String idName) {
        Dialog dialog = topDialog();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no view id named " + idName);
        }
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null && top() != null) {
            view = top().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " shows");
        }
        return view;
    }

    private void tap(String idName) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = pendingPermissions(activity);
        if (request != null && ("allow".equals(idName) || "deny".equals(idName) || "never".equals(idName))) {
            answerPermissions(activity, request, idName);
            return;
        }
        View view = find(idName);
        if (!view.isEnabled()) {
            System.out.println("[tap] " + idName + " is disabled");
            return;
        }
        view.performClick();
    }

    /** The system's permission dialog: allow, deny, or deny and never ask again. */
    private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request, String answer) {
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
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void type(String arg) {
        String[] parts = arg.split("\\s+", 2);
        View view = find(parts[0]);
        ((EditText) view).setText(parts.length > 1 ? parts[1] : "");
    }

    private void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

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
            names.add(a.getClass().getSimpleName() + (shadowOf(a).isTaskMovedToBack() ? " (in the back)" : ""));
        }
        return String.join(" > ", names);
    }

    /** Visible views that have an id name, text or page; others only through their children. */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String idName = null;
        if (view.getId() != View.NO_ID) {
            try {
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
            line.append(" page ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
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
