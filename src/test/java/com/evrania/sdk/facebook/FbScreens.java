package com.evrania.sdk.facebook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.StandInGraph;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/** Plays the user's part in the Facebook screens that the SDK opens. */
public final class FbScreens {

    private FbScreens() {
    }

    /** Opens the FbUtilActivity that the last call started, as Android would. */
    public static FbUtilActivity openFbUtil() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("FbUtilActivity was not started", intent);
        } while (!FbUtilActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(FbUtilActivity.class, intent).setup().get();
    }

    /** Answers the sign-in screen that host opened: signs in as name, or cancels when null. */
    public static void answerSignIn(FbUtilActivity host, String name) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        if (name != null) {
            ((EditText) screen.findViewById(FacebookActivity.NAME_FIELD_ID)).setText(name);
            screen.findViewById(FacebookActivity.SIGN_IN_BUTTON_ID).performClick();
        } else {
            screen.findViewById(FacebookActivity.CANCEL_BUTTON_ID).performClick();
        }
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Presses a button of the share or game-request dialog on screen. */
    public static void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs name in as if through the sign-in screen, without the screens; returns the id. */
    public static String signedIn(String name) {
        String id = StandInGraph.signIn(name);
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + id, id,
                new HashSet<>(Arrays.asList("public_profile", "user_friends"))));
        Profile.setCurrentProfile(new Profile(name));
        return id;
    }

    /** Runs the main looper until done holds; background work runs meanwhile. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Records what an FbICallback was told. */
    public static final class Outcome<T> implements FbICallback<T> {
        public T result;
        public FbError error;
        public boolean success;
        public boolean cancelled;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            success = true;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void onError(FbError error) {
            this.error = error;
        }

        public boolean done() {
            return success || cancelled || error != null;
        }
    }
}
