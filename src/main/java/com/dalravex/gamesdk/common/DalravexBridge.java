/*
 * Holds the single DalravexPlatform built from the class that DalravexSDK.onCreate passes in, and
 * relays every lifecycle, input and account call to it one for one, returning its boolean for key
 * and touch events. The platform exists only after onCreate succeeds, so onCreate must come first.
 * Only attachBaseContext checks for a missing platform and skips the call.
 */
package com.dalravex.gamesdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalravex.gamesdk.base.DalravexPlatform;

import org.json.JSONObject;

public class DalravexBridge {
    private Class _platformClass = null;
    /**
     * Set only by onCreate. Each new onCreate call replaces it with a fresh instance.
     */
    private DalravexPlatform _platform = null;

    /**
     * Any failure here is thrown on as a RuntimeException, so a platform that cannot be made or
     * started stops onCreate with its cause.
     */
    public void onCreate(Class platform,Activity activity, Bundle savedInstanceState, Object[] datas){
        try {
            _platformClass = platform;
            // A class that is not a DalravexPlatform fails this cast, and the exception is thrown
            // on below.
            _platform = (DalravexPlatform) _platformClass.getConstructor().newInstance();
            // onInit fills the platform's fields from the activity and meta-data before its
            // onCreate runs.
            _platform.onInit(activity,savedInstanceState,datas);
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    public void onNewIntent(Intent intent){
        _platform.onNewIntent(intent);
    }

    public void onDestroy(){
        _platform.onDestroy();
    }

    public void onPause(){
        _platform.onPause();
    }

    public void onResume(){
        _platform.onResume();
    }

    public void onStart(){
        _platform.onStart();
    }

    public void onRestart(){
        _platform.onRestart();
    }

    public void onStop(){
        _platform.onStop();
    }

    public void onConfigurationChanged(Configuration config){
        _platform.onConfigurationChanged(config);
    }

    public void onWindowFocusChanged(boolean hasFocus){
        _platform.onWindowFocusChanged(hasFocus);
    }

    public void onSaveInstanceState(Bundle outState){
        _platform.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState){
        _platform.onRestoreInstanceState(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        _platform.onActivityResult(requestCode,resultCode,data);
    }

    public void onBackPressed(){
        _platform.onBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        _platform.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void attachBaseContext(Context newBase){
        // attachBaseContext may arrive before onCreate has created the platform; in that case the
        // call is skipped.
        if(_platform == null){
            return;
        }
        _platform.attachBaseContext(newBase);
    }

    public void onLowMemory(){
        _platform.onLowMemory();
    }

    public void onTrimMemory(int level){
        _platform.onTrimMemory(level);
    }

    public boolean dispatchKeyEvent(KeyEvent event){
        // The boolean is the platform's own answer, and DalravexPlatform's default is false.
        return _platform.dispatchKeyEvent(event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return _platform.onKeyLongPress(keyCode,event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return _platform.onKeyUp(keyCode,event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return _platform.onKeyDown(keyCode,event);
    }

    public boolean onTouchEvent(MotionEvent event){
        return _platform.onTouchEvent(event);
    }

    /*************************************************************/
    //接口

    public void Init(JSONObject json){
        // The JSON passes through unchanged. From DalravexSDK these calls receive only objects
        // that parsed successfully, because failed parses are dropped there.
        _platform.Init(json);
    }
    public void Login(){
        _platform.Login();
    }
    public void Logout(){
        _platform.Logout();
    }
    public void Quit(){
        _platform.Quit();
    }
    public void CheckCreateRoleStatus(JSONObject json){
        _platform.CheckCreateRoleStatus(json);
    }
    public void SwitchAccount(){
        _platform.SwitchAccount();
    }

    public void Report(JSONObject json){
        _platform.Report(json);
    }

    public void Pay(JSONObject json){
        _platform.Pay(json);
    }
    public void Call(JSONObject json){
        _platform.Call(json);
    }
}
