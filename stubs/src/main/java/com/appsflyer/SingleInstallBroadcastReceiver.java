// Stand-in for the AppsFlyer Android SDK's install-referrer receiver (com.appsflyer): it hands the
// broadcast's referrer to the stand-in AppsFlyerLib, which keeps it.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null) {
            AppsFlyerLib.getInstance().onReferrer(referrer);
        }
    }
}
