/*
 * Front end that a game's host activity drives. onCreate builds a DalravexBridge around the
 * platform class it is given, writes the app version to a file, hands the assets to native code,
 * lays a splash image over the window and starts DalravexSDKEntry. Lifecycle, input and account
 * calls then pass through the bridge to that platform, and JSON strings are parsed into JSONObject
 * first. Results go back the other way as name and string pairs through SendMessage to the
 * registered DalravexListener. Every field is static, so the Inst() instance and the static
 * helpers share one activity, bridge and listener, and onCreate must run before any forwarder
 * except attachBaseContext.
 */
package com.dalravex.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalravex.gamesdk.base.DalravexListener;
import com.dalravex.gamesdk.common.DalravexBridge;
import com.dalravex.gamesdk.common.DalravexSDKEntry;

import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DalravexSDK {
    /**
     * Created lazily on the first Inst() call. All state is static, so the instance only gives
     * access to the non-static methods.
     */
    private static DalravexSDK _inst = null;
    public static DalravexSDK Inst(){
        if(_inst == null) { _inst = new DalravexSDK(); } return _inst;
    }

    private static Activity _activity = null;
    private static ViewGroup _viewGroup = null;
    private static ImageView _splashView = null;

    private static BroadcastReceiver _msgRecver = null;
    /**
     * Action string shared by the receiver in AddBroadcastListener and the broadcast sent by
     * RestartApp.
     */
    private static String _restartMsg = "com.dalravex.unity.restart.message";
    /**
     * Set by InitApp. AddBroadcastListener does nothing until it is set.
     */
    private static Class _mainAcitivityClass = null;

    private static DalravexListener _msgListener = null;
    private static DalravexBridge _bridge = null;

    /**
     * Must run before AddBroadcastListener, which needs this class to build its relaunch intent.
     */
    public void InitApp(Class c){
        _mainAcitivityClass = c;
    }

    public void AddBroadcastListener(Activity activity){
        if(activity == null || _mainAcitivityClass == null) {
            return;
        }
        // At most one receiver is registered, so the activity from the first successful call is
        // the one kept for relaunching.
        if(_msgRecver != null){
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(_restartMsg);
        _msgRecver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(_restartMsg)){
                    // Relaunches the InitApp class from the activity captured at registration.
                    // REORDER_TO_FRONT brings a running instance of it forward instead of stacking
                    // a new one, and NO_ANIMATION suppresses the transition.
                    Intent i = new Intent(activity, _mainAcitivityClass);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(i);
                }
            }
        };
        activity.registerReceiver(_msgRecver, intentFilter);
    }

    @SuppressLint("WrongConstant")
    public void onCreate(Class platform, Activity activity, Bundle savedInstanceState, Object ... datas) {
        // Stored first because GetAppVersion and the static helpers read _activity.
        _activity = activity;

        // A fresh bridge is built on each call and replaces any earlier one. If the platform class
        // cannot be created, this throws before any later step runs.
        _bridge = new DalravexBridge();
        _bridge.onCreate(platform,_activity,savedInstanceState,datas);

        String path = _activity.getApplicationContext().getFilesDir().getAbsolutePath();
        // A failed file write is ignored, so appver.dalravex may keep a value from an earlier
        // launch.
        String ver = this.GetAppVersion();
        try {
            // The stream truncates, so the file holds only the latest version string, as bytes in
            // the default charset. For example, meta-data ver2.0 is stored as 2.0.
            FileOutputStream stream = new FileOutputStream(path + "/appver.dalravex");
            stream.write(ver.getBytes());
            stream.close();
        }
        catch (Exception e){

        }

        SetAssetManager(_activity.getAssets());

        View view = _activity.getWindow().getDecorView();
        if(view instanceof ViewGroup){
            _viewGroup = (ViewGroup)view;

            Resources res = _activity.getResources();
            // getIdentifier returns 0 when the app ships no drawable named dalravex_splash; then no
            // splash is added.
            int id = res.getIdentifier("dalravex_splash","drawable",_activity.getPackageName());
            if(id != 0){

                // The splash covers the decor view at the full display size in pixels and stays
                // there until RemoveSplash takes it off.
                _splashView = new ImageView(_activity);
                _splashView.setBackgroundResource(id);
                _splashView.setScaleType(ImageView.ScaleType.CENTER);

                int width = res.getDisplayMetrics().widthPixels;
                int height = res.getDisplayMetrics().heightPixels;
                _viewGroup.addView(_splashView, width, height);
            }
        }

        // Started last, after the splash is in place. REORDER_TO_FRONT brings an existing
        // DalravexSDKEntry forward instead of creating a second one.
        Intent intent = new Intent(_activity, DalravexSDKEntry.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        _activity.startActivity(intent);
    }

    public void onNewIntent(Intent intent){
        // Like the forwarders below, this uses _bridge directly, so onCreate must have run first.
        _bridge.onNewIntent(intent);
    }

    public void onDestroy(){
        _bridge.onDestroy();
    }

    public void onPause(){
        _bridge.onPause();
    }

    public void onResume(){
        _bridge.onResume();
    }

    public void onStart(){
        _bridge.onStart();
    }

    public void onRestart(){
        _bridge.onRestart();
    }

    public void onStop(){
        _bridge.onStop();
    }

    public void onConfigurationChanged(Configuration config){
        _bridge.onConfigurationChanged(config);
    }

    public void onWindowFocusChanged(boolean hasFocus){
        _bridge.onWindowFocusChanged(hasFocus);
    }

    public void onSaveInstanceState(Bundle outState){
        _bridge.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState){
        _bridge.onRestoreInstanceState(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        _bridge.onActivityResult(requestCode,resultCode,data);
    }

    public void onBackPressed(){
        _bridge.onBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        _bridge.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void attachBaseContext(Context newBase){
        // Unlike the other forwarders, this accepts a call made before onCreate has built the
        // bridge and then does nothing.
        if(_bridge == null){
            return;
        }
        _bridge.attachBaseContext(newBase);
    }

    public void onLowMemory(){
        _bridge.onLowMemory();
    }

    public void onTrimMemory(int level){
        _bridge.onTrimMemory(level);
    }

    public boolean dispatchKeyEvent(KeyEvent event){
        return _bridge.dispatchKeyEvent(event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return _bridge.onKeyLongPress(keyCode,event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return _bridge.onKeyUp(keyCode,event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return _bridge.onKeyDown(keyCode,event);
    }

    public boolean onTouchEvent(MotionEvent event){
        return _bridge.onTouchEvent(event);
    }

    /*************************************************************/
    //接口

    public void RegisterListener(DalravexListener listener){
        // Replaces any earlier listener. While none is set, SendMessage drops every message.
        _msgListener = listener;
    }

    public void Init(String json){
        try {
            // Malformed JSON is swallowed, so the platform's Init is never reached. For example,
            // Init("") throws JSONException in the parse and returns quietly.
            _bridge.Init(new JSONObject(json));
        }
        catch (JSONException e){
        }
    }
    public void Login(){
        _bridge.Login();
    }
    public void Logout(){
        _bridge.Logout();
    }
    public void Quit(){
        _bridge.Quit();
    }
    public static void ShowAlert(String info) {}
    public void CheckCreateRoleStatus(String json){
        try {
            // Like Init, the JSON entry points here and below drop any call whose string fails to
            // parse.
            _bridge.CheckCreateRoleStatus(new JSONObject(json));
        }
        catch (JSONException e){
        }
    }
    public void SwitchAccount(){
        _bridge.SwitchAccount();
    }
    public void Report(String json){
        try {
            _bridge.Report(new JSONObject(json));
        }
        catch (JSONException e){
        }
    }
    public void Pay(String json){
        try {
            _bridge.Pay(new JSONObject(json));
        }
        catch (JSONException e){
        }
    }
    public void Call(String json){
        try {
            _bridge.Call(new JSONObject(json));
        }
        catch (JSONException e){
        }
    }

    /**********************************************************/

    public void RestartApp(){
        // Broadcasts the action that the AddBroadcastListener receiver answers by starting the
        // InitApp class, then finishes this activity and kills the current process.
        Intent intent = new Intent();
        intent.setAction(_restartMsg);
        _activity.sendBroadcast(intent);
        _activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void RemoveSplash(){
        // Static, so it can be called without Inst(). Posting to the UI thread lets callers on
        // other threads remove the view. Returns quietly when onCreate found no splash drawable.
        if(_activity == null || _viewGroup == null || _splashView == null){
            return;
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _viewGroup.removeView(_splashView);
            }
        });
    }
    public static void ShowToast(String info){
        if(_activity == null){
            return;
        }

        if(info == null){
            // A null becomes empty text so makeText gets a string, and the toast is shown for the
            // long duration.
            info = "";
        }

        Toast.makeText(_activity,info,Toast.LENGTH_LONG).show();
    }

    /**********************************************************/

    public static String GetAppVersion(){
        // Reads the dalravex.version meta-data and strips every occurrence of "ver"; for example,
        // ver1.4.2 gives 1.4.2. Any exception, such as unreadable meta-data, is caught and the
        // value held at that point is returned. It needs _activity set by onCreate.
        String version = "";
        try {
            ApplicationInfo appInfo = _activity.getPackageManager()
                    .getApplicationInfo(_activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            version = appInfo.metaData.getString("dalravex.version");
            version = version.replace("ver","");
        }
        catch (Exception e){
        }
        return version;
    }

    /**********************************************************/

    public static void SendMessage(int result,int code){
        // The result form wraps the numbers in a JSON object with keys result, code and message
        // and sends it under the name OnResult. For example, SendMessage(1, 2) delivers OnResult
        // with result 1, code 2 and an empty message.
        SendMessage(result,code,"");
    }
    public static void SendMessage(int result,int code,JSONObject message){
        // The JSON message is embedded as its text, so the listener sees message as a quoted
        // string rather than a nested object.
        SendMessage(result,code,message == null ? "" : message.toString());
    }
    public static void SendMessage(int result,int code,String message){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result",result);
            jsonObject.put("code",code);
            jsonObject.put("message",message == null ? "" : message);
            SendMessage("OnResult",jsonObject);
        }
        catch (JSONException e){
        }
    }
    public static void SendMessage(String name){
        SendMessage(name,"");
    }
    public static void SendMessage(String name,JSONObject message){
        SendMessage(name,message == null ? "" : message.toString());
    }
    public static void SendMessage(String name,String message){
        // Every overload ends here. A null message becomes empty, and nothing is sent while no
        // listener is registered.
        if(_msgListener != null){
            _msgListener.SendMessage(name,message == null ? "" : message);
        }
    }
    /**********************************************************/

    /**
     * Hands the asset manager to the native side.
     */
    private static native void SetAssetManager(AssetManager manager);
}
