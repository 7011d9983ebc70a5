package com.evrania.sdk.acct;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrania.sdk.common.utils.DeviceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: finds, taps and fills the views of the account screens by their id names. */
final class Screen {

    private Screen() {
    }

    static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Dialog dialog, String idName) {
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        View v = dialog.findViewById(id);
        if (v == null) {
            fail("no view " + idName);
        }
        return (T) v;
    }

    /** A player's tap: the view must be shown and enabled. */
    static void tap(Dialog dialog, String idName) {
        assertTrue(idName + " is not on screen", dialog.isShowing());
        // DeviceUtil.canDoing drops a click that follows the last one too closely.
        ReflectionHelpers.setStaticField(DeviceUtil.class, "lastClickTime", 0L);
        View v = view(dialog, idName);
        shadowOf(v).checkedPerformClick();
        idle();
    }

    /** The last shown dialog of that type that is still on screen, or null. */
    static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    static <T extends Dialog> T shown(Class<T> type) {
        T dialog = showing(type);
        if (dialog == null) {
            fail("no " + type.getSimpleName() + " on screen");
        }
        return dialog;
    }

    static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
