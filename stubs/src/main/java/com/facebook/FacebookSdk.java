// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk): not the real SDK. Sign-in,
// Graph and dialogs are served by the other stand-in classes from in-memory state.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** The stand-in keeps its state in memory, so there is nothing to set up. */
    public static void sdkInitialize(Context context) {
    }
}
