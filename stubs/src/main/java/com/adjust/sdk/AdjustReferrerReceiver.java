// Stand-in for the Adjust Android SDK's install-referrer receiver (com.adjust.sdk): it hands the
// broadcast's referrer to the stand-in Adjust, which keeps it.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null) {
            Adjust.onReferrer(referrer);
        }
    }
}
