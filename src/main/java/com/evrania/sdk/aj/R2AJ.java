/*
 * Drives the Adjust Android SDK through reflection on class names given as strings, behind a
 * lazily created singleton. init builds an AdjustConfig for either the production or the sandbox
 * environment, sets verbose logging and hands it to Adjust.onCreate; trackInAppPurchase builds an
 * AdjustEvent with revenue, an optional order id and callback parameters and passes it to
 * trackEvent. isAdjustUsed probes whether the Adjust class can be loaded, and getAdid uses it to
 * return null early when it cannot. Every public method except isAdjustUsed catches exceptions,
 * logs them and returns normally.
 */
package com.evrania.sdk.aj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrania.sdk.common.utils.R2ReflectHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

public class R2AJ {
    private static final String R2AJ_TAG = "r2_aj";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile R2AJ instance;
    public static R2AJ getInstance() {
        if(instance == null) {
            synchronized(R2AJ.class){
                if(instance == null) {
                    instance = new R2AJ();
                }
            }
        }
        return instance;
    }
    private R2AJ(){

    }

    private static final String Adjust = "com.adjust.sdk.Adjust";
    private static final String AdjustConfig = "com.adjust.sdk.AdjustConfig";
    private static final String AdjustEvent = "com.adjust.sdk.AdjustEvent";
    private static final String LogLevel = "com.adjust.sdk.LogLevel";
    /**
     * Class.forName loads and initializes the class on success; a ClassNotFoundException or any
     * other Exception yields false. Nothing is cached, so each getAdid call probes again.
     */
    public static boolean isAdjustUsed()
    {
        try{
            Class.forName(Adjust);
            Log.i(R2AJ_TAG, "adjust is used");
            return true;
        }
        catch(Exception e)
        {
            Log.e(R2AJ_TAG, "adjust is NOT used");
            return false;
        }
    }

    /**
     * Reads a static field of AdjustConfig, such as ENVIRONMENT_PRODUCTION, and converts it to the
     * environment string the constructor takes.
     */
    private static String getAdjustConfigEnvironment(final String fieldName) {
        return R2ReflectHelper.objectToString(R2ReflectHelper.getStaticFieldObject(AdjustConfig, fieldName));
    }

    /**
     * Resolves a constant of the LogLevel enum by its name, returning it as a plain Object for the
     * reflected call.
     */
    private static Object getAdjustLogLevel(final String enumName) {
        return R2ReflectHelper.getEnumValue(LogLevel, enumName);
    }

    /**
     * Sandbox is chosen only when debug_mode equals "sandbox" ignoring case; any other value, null
     * included, keeps production, because equalsIgnoreCase called on the literal accepts a null
     * argument.
     */
    public void init(Application app, final String app_token, final String debug_mode) {
        try {
            Log.i(R2AJ_TAG, "init is calling");
            Class<?> AdjustConfigClass = Class.forName(AdjustConfig);
            // The constructor is looked up by exact parameter types (Context, String, String); if
            // none matches, NoSuchMethodException is thrown and logged by the catch below.
            Constructor<?> constructor = AdjustConfigClass.getConstructor(Context.class, String.class, String.class);

            String environment = getAdjustConfigEnvironment("ENVIRONMENT_PRODUCTION");
            if("sandbox".equalsIgnoreCase(debug_mode)) {
                environment = getAdjustConfigEnvironment("ENVIRONMENT_SANDBOX");
            }

            Object adjustConfig = constructor.newInstance(app.getApplicationContext(), app_token, environment);
            // setLogLevel is found using the LogLevel class loaded at runtime, and the level is
            // always VERBOSE whichever environment was chosen.
            R2ReflectHelper.invokeMethod(AdjustConfig, "setLogLevel", adjustConfig, new Class[]{Class.forName(LogLevel)}, new Object[]{getAdjustLogLevel("VERBOSE")});
            // onCreate is called last so the config already carries its log level when Adjust
            // receives it.
            R2ReflectHelper.invokeStaticMethod(Adjust, "onCreate", new Class[]{AdjustConfigClass}, new Object[]{adjustConfig});

            Log.i(R2AJ_TAG, "init is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "init Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * adjustEventObj must be an AdjustEvent instance, since the static method is looked up with
     * AdjustEvent as its parameter type.
     */
    public void trackEvent(Object adjustEventObj) {
        try {
            Log.i(R2AJ_TAG, "trackEvent is calling");
            R2ReflectHelper.invokeStaticMethod(Adjust, "trackEvent", new Class[]{Class.forName(AdjustEvent)}, new Object[]{adjustEventObj});
            Log.i(R2AJ_TAG, "trackEvent is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "trackEvent Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only adjustToken goes to the constructor; the revenue amount and currency are passed to
     * setRevenue exactly as given, with no default currency.
     */
    public void trackInAppPurchase(final String adjustToken, double adjustMoney, String adjustCurrency, final String orderId, HashMap<String, String> callbackParameters) {
        try {
            Log.i(R2AJ_TAG, "trackInAppPurchase is calling");
            Constructor<?> AdjustEvent_constructor = Class.forName(AdjustEvent).getConstructor(String.class);
            Object AdjustEvent_instance = AdjustEvent_constructor.newInstance(adjustToken);
            R2ReflectHelper.invokeMethod(AdjustEvent, "setRevenue", AdjustEvent_instance, new Class[]{double.class, String.class}, new Object[]{adjustMoney, adjustCurrency});
            // A null or empty orderId skips setOrderId, so the event carries no order id.
            if(orderId != null && !"".equalsIgnoreCase(orderId)) {
                R2ReflectHelper.invokeMethod(AdjustEvent, "setOrderId", AdjustEvent_instance, new Class[]{String.class}, new Object[]{orderId});
            }

            String key = null;
            String value = null;
            // Each map entry becomes one addCallbackParameter call, in the HashMap's iteration
            // order; a null or empty map adds none.
            if (callbackParameters != null && callbackParameters.size() > 0){
                Iterator<String> keys = callbackParameters.keySet().iterator();
                while(keys != null && keys.hasNext()){
                    key = keys.next();
                    value = callbackParameters.get(key);
                    R2ReflectHelper.invokeMethod(AdjustEvent, "addCallbackParameter", AdjustEvent_instance, new Class[]{String.class, String.class}, new Object[]{key, value});
                }
            }

            // trackEvent catches its own exceptions, so a failed send is logged there and the
            // success line below still prints.
            trackEvent(AdjustEvent_instance);
            Log.i(R2AJ_TAG, "trackInAppPurchase is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "trackInAppPurchase Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when Adjust cannot be loaded and when the reflected call throws; the id is
     * logged only when it is non-empty.
     */
    public String getAdid() {
        if(!(isAdjustUsed())) {
            return null;
        }

        String adid = null;
        try {
            adid = R2ReflectHelper.objectToString(R2ReflectHelper.invokeStaticMethod(Adjust, "getAdid", new Class[]{}, new Object[]{}));

            if(!(TextUtils.isEmpty(adid))) {
                Log.e(R2AJ_TAG, "Adjust Adid = " + adid);
            }
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "getAdid Exception => " + e.toString());
            e.printStackTrace();
        }
        return adid;
    }

    private static final String AdjustReferrerReceiver = "com.adjust.sdk.AdjustReferrerReceiver";
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(R2AJ_TAG, "R2AJ.onReceive is calling");
            // A fresh receiver is built through its no-argument constructor for each broadcast,
            // and any failure is logged without a stack trace.
            R2ReflectHelper.invokeMethod(AdjustReferrerReceiver, "onReceive",
                    Class.forName(AdjustReferrerReceiver).newInstance(),
                    new Class[]{Context.class, Intent.class}, new Object[]{context, intent});
            Log.i(R2AJ_TAG, "R2AJ.onReceive is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "R2AJ.onReceive Exception => " + e);
        }
    }
}
