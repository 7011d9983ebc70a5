package com.dalravex.gamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalravex.gamesdk.DalravexSDK;

/**
 * Started by DalravexSDK.onCreate. Shows nothing and goes to the back at once, so the game stays
 * on top. It runs in its own process (see the manifest) and hosts the restart receiver there, so
 * that RestartApp, which kills the game's process right after its broadcast, still finds the
 * receiver alive; it does not finish, or the receiver would go with it.
 */
public class DalravexSDKEntry extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null && launch.getComponent() != null) {
            try {
                DalravexSDK.Inst().InitApp(Class.forName(launch.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
            }
        }
        DalravexSDK.Inst().AddBroadcastListener(this);
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        moveTaskToBack(true);
    }
}
