/*
 * Base class that each platform adapter extends. DalravexBridge creates one instance by reflection
 * and calls onInit, which stores the activity and extra data, reads language, package version,
 * package id and spread id from the app's meta-data, then calls the overridable onCreate.
 * Lifecycle and input hooks default to doing nothing or returning false, so a subclass overrides
 * only what it needs. The nine account, payment and reporting calls are abstract.
 */
package com.dalravex.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.json.JSONObject;

/**
 * Subclasses need a public no-argument constructor, because DalravexBridge creates them by
 * reflection.
 */
public abstract class DalravexPlatform {
    protected Activity _activity = null;
    protected Object [] _extraDatas = null;
    /**
     * These defaults stay when the meta-data cannot be read.
     */
    protected String _language = "CN";
    protected String _packageVer = "";
    protected int _packageID = 0;
    protected int _spreadID = 0;

    /**
     * Final, so every platform gets its fields filled before its own onCreate runs.
     */
    public final void onInit(Activity activity, Bundle savedInstanceState, Object[] datas) {
        _activity = activity;
        _extraDatas = datas;
        try {
            ApplicationInfo appInfo = _activity.getPackageManager()
                    .getApplicationInfo(_activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key yields null for the strings and 0 for the ints. An app with no
            // meta-data has null metaData; the exception is then swallowed and all four fields
            // keep their defaults.
            _language = appInfo.metaData.getString("dalravex.language");
            _packageVer = appInfo.metaData.getString("dalravex.package_ver");
            _packageID = appInfo.metaData.getInt("dalravex.package_id");
            _spreadID = appInfo.metaData.getInt("dalravex.spread_id");
        }
        catch (Exception e){
        }

        // Called outside the try, so an exception from a subclass's onCreate reaches the bridge,
        // which rethrows it.
        onCreate(_activity,savedInstanceState);
    }

    public void onCreate(Context context, Bundle savedInstanceState){}
    public void onNewIntent(Intent intent){}
    public void onDestroy(){}
    public void onPause(){}
    public void onResume(){}
    public void onStart(){}
    public void onRestart(){}
    public void onStop(){}
    public void onConfigurationChanged(Configuration config){}
    public void onWindowFocusChanged(boolean hasFocus){}
    public void onSaveInstanceState(Bundle outState){}
    public void onRestoreInstanceState(Bundle savedInstanceState){}
    public void onActivityResult(int requestCode, int resultCode, Intent data){}
    public void onBackPressed(){}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}
    public void attachBaseContext(Context newBase){}
    public void onLowMemory(){}
    public void onTrimMemory(int level){}
    /**
     * False reports the event as not handled, and the bridge and DalravexSDK return that value
     * unchanged.
     */
    public boolean dispatchKeyEvent(KeyEvent event){ return false; }
    public boolean onKeyLongPress(int keyCode, KeyEvent event) { return false; }
    public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
    public boolean onTouchEvent(MotionEvent event){ return false; }

    public abstract void Init(JSONObject json);
    public abstract void Login();
    public abstract void Logout();
    public abstract void Quit();
    public abstract void CheckCreateRoleStatus(JSONObject json);
    public abstract void SwitchAccount();
    public abstract void Report(JSONObject json);
    public abstract void Pay(JSONObject json);
    public abstract void Call(JSONObject json);
}
