/*
 * Hosts the SDK in an activity. onCreate loads the native library whose path is in the
 * dalravex.engine.library system property, registers a listener that prints each message as "<<
 * name data", and starts the SDK with R2Platform. Every other override calls super first and then
 * passes the same call to DalravexSDK.Inst().
 */
package com.dalravex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalravex.gamesdk.DalravexSDK;
import com.dalravex.gamesdk.platform.R2Platform;

/**
 * Stands in for the game engine's main activity: it loads the engine's native library, starts
 * DalravexSDK with R2Platform, registers a listener that prints every message, and forwards
 * lifecycle, key, result and permission calls.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the property is unset, the load fails and onCreate throws before the SDK starts.
        System.load(System.getProperty("dalravex.engine.library"));
        // The listener is registered before the SDK's onCreate, so messages sent while it starts
        // up are also printed.
        DalravexSDK.Inst().RegisterListener((name, data) -> System.out.println("<< " + name + " " + data));
        DalravexSDK.Inst().onCreate(R2Platform.class, this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DalravexSDK.Inst().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DalravexSDK.Inst().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DalravexSDK.Inst().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DalravexSDK.Inst().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DalravexSDK.Inst().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DalravexSDK.Inst().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DalravexSDK.Inst().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DalravexSDK.Inst().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DalravexSDK.Inst().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DalravexSDK.Inst().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DalravexSDK.Inst().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DalravexSDK.Inst().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; what happens is
        // left to the SDK.
        DalravexSDK.Inst().onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees the key first; super runs only when the SDK returns false, because || stops
        // at true.
        return DalravexSDK.Inst().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same order as onKeyDown, so a key the SDK takes on the way down is also taken on the way
        // up.
        return DalravexSDK.Inst().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DalravexSDK.Inst().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DalravexSDK.Inst().onTrimMemory(level);
    }
}
