package com.evrania.sdk.google.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInChooserActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the user's part in the Google sign-in activities: opens what the SDK started and answers the
 * stand-in account chooser.
 */
public final class GoogleSignInFlow {

    private GoogleSignInFlow() {
    }

    /** The activity the SDK started from the application context, created and resumed. */
    public static <T extends Activity> T started(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the chooser that host opened: signs in as name, or cancels when name is null. */
    public static void choose(Activity host, String name) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SignInChooserActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(SignInChooserActivity.class, request.intent).setup().get();
        View root = chooser.findViewById(android.R.id.content);
        if (name == null) {
            root.findViewWithTag("cancel").performClick();
        } else {
            ((EditText) root.findViewWithTag("name")).setText(name);
            root.findViewWithTag("sign_in").performClick();
        }
        ShadowActivity shadow = shadowOf(chooser);
        shadowOf(host).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Runs what was posted to the main thread (Task listeners, login callbacks). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
