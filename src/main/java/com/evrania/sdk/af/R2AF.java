/*
 * Drives the AppsFlyer Android SDK entirely through reflection on class names held as strings, so
 * this code compiles without that library on the classpath. A lazily created singleton caches the
 * AppsFlyerLib instance obtained from its static getInstance, and each public method forwards to
 * one library method through R2ReflectHelper, logging and swallowing exceptions. init builds a
 * dynamic proxy for the library's conversion listener, passes it to the library's init and then
 * calls startTracking, so init is the call expected before events are tracked. The purchase and
 * level helpers build a parameter map keyed by constants read from the library's event classes and
 * send it through trackEvent.
 */
package com.evrania.sdk.af;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrania.sdk.common.utils.R2ReflectHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class R2AF {
    private static final String R2AF_TAG = "r2_af";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance rather than a partly built one.
     */
    private static volatile R2AF instance;
    public static R2AF getInstance() {
        if(instance == null) {
            synchronized(R2AF.class){
                if(instance == null) {
                    instance = new R2AF();
                }
            }
        }
        return instance;
    }
    private R2AF() {

    }

    private static final String AFInAppEventType = "com.appsflyer.AFInAppEventType";
    private static final String AFInAppEventParameterName = "com.appsflyer.AFInAppEventParameterName";
    /**
     * Reads a public static field of AFInAppEventType by name, for example "PURCHASE", and
     * converts it to a string, so the event name comes from the loaded library rather than from a
     * literal here.
     */
    public static String getInAppEventType(final String fieldName) {
        return R2ReflectHelper.objectToString(R2ReflectHelper.getStaticFieldObject(AFInAppEventType, fieldName));
    }

    /**
     * Same lookup as getInInAppEventType but on AFInAppEventParameterName; the helpers below use
     * it for map keys such as "REVENUE".
     */
    public static String getInAppEventParameterName(final String fieldName) {
        return R2ReflectHelper.objectToString(R2ReflectHelper.getStaticFieldObject(AFInAppEventParameterName, fieldName));
    }

    private static final String AppsFlyerLib = "com.appsflyer.AppsFlyerLib";
    /**
     * Filled on first use by getAppsFlyerLibInstance and reused by every forwarding method
     * afterwards.
     */
    private Object AppsFlyerLibInstance = null;
    private Object getAppsFlyerLibInstance() {
        if(AppsFlyerLibInstance == null) {
            AppsFlyerLibInstance = R2ReflectHelper.invokeStaticMethod(AppsFlyerLib, "getInstance", new Class[]{}, new Object[]{});
        }
        return AppsFlyerLibInstance;
    }

    private static final String AppsFlyerConversionListener = "com.appsflyer.AppsFlyerConversionListener";
    /**
     * Holds the listener proxy created by init; it stays null until init reaches the proxy
     * creation step.
     */
    private Object ConversionListenerProxy = null;
    /**
     * Receives every call made on the listener proxy and dispatches on the method name; the
     * library callbacks are only logged, and each of them falls through to return null, which
     * matches listener methods that return nothing.
     */
    private InvocationHandler ConversionListenerProxyInvocationHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            Log.e(R2AF_TAG, "ConversionListenerProxy:" + name + " called");

            Object param0 = null;
            if (args != null && args.length > 0) {
                param0 = args[0];
            }

            // Object methods also reach this handler through the proxy, so they are answered here:
            // equals compares identity with its argument, hashCode returns a fixed constant and
            // toString a fixed label; returning null for hashCode would fail when unboxed to int.
            if ("equals".equalsIgnoreCase(name)) {
                return (proxy == args[0]);
            } else if ("hashCode".equalsIgnoreCase(name)) {
                return (Integer.valueOf("19870708"));
            } else if ("toString".equalsIgnoreCase(name)) {
                return ("ConversionListenerProxyInvocationHandler");
            } else if ("onInstallConversionDataLoaded".equalsIgnoreCase(name)) {
                // param0 is a Map<String, Object>
                if(param0 != null) {
                    try {
                        // A ClassCastException from an argument that is not a Map is caught and
                        // printed here rather than thrown back into the library's callback.
                        Map<String, Object> paramMap = (Map<String, Object>)param0;
                        Log.i(R2AF_TAG, "onInstallConversionDataLoaded,paramMap => " + paramMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("onInstallConversionFailure".equalsIgnoreCase(name)) {
                // param0 is a String
                if(param0 != null) {
                    // The failure argument is turned into text through the helper instead of cast,
                    // so a non-String value still gets logged.
                    String errorMessage = R2ReflectHelper.objectToString(param0);
                    Log.e(R2AF_TAG, "onInstallConversionFailure => " + errorMessage);
                }
            } else if ("onAppOpenAttribution".equalsIgnoreCase(name)) {
                // param0 is a Map<String, String>
                if(param0 != null) {
                    try {
                        Map<String, String> paramMap = (Map<String, String>)param0;
                        Log.i(R2AF_TAG, "onAppOpenAttribution,paramMap => " + paramMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("onAttributionFailure".equalsIgnoreCase(name)) {
                // param0 is a String
                if(param0 != null) {
                    String errorMessage = R2ReflectHelper.objectToString(param0);
                    Log.e(R2AF_TAG, "onAttributionFailure => " + errorMessage);
                }
            }
            return null;
        }
    };

    // Reflected target: AppsFlyerLib.init(String devKey, AppsFlyerConversionListener conversionDataListener, Context ctx)
    public void init(Application app, String AF_DEV_KEY) {
        try {
            Log.i(R2AF_TAG, "init is calling");
            Class<?> AppsFlyerConversionListenerClazz = Class.forName(AppsFlyerConversionListener);
            // The proxy is defined with this class's loader and implements only the listener
            // interface, so each callback lands in ConversionListenerProxyInvocationHandler.
            ConversionListenerProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AppsFlyerConversionListenerClazz}, ConversionListenerProxyInvocationHandler);
            // The application context is passed rather than app itself, matching the Context
            // parameter in the looked-up signature.
            R2ReflectHelper.invokeMethod(AppsFlyerLib, "init", getAppsFlyerLibInstance(),
                    new Class[]{String.class, AppsFlyerConversionListenerClazz, Context.class},
                    new Object[]{AF_DEV_KEY, ConversionListenerProxy, app.getApplicationContext()});
            Log.i(R2AF_TAG, "init is called successfully");

            startTracking(app);
        } catch (Exception e) {
            Log.e(R2AF_TAG, "init Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    // Reflected target: AppsFlyerLib.startTracking(Application application)
    public void startTracking(Application app) {
        try{
            Log.i(R2AF_TAG, "startTracking is calling");
            // Uses the same cached library instance as init, so it can also be called again on its
            // own after init.
            R2ReflectHelper.invokeMethod(AppsFlyerLib, "startTracking", getAppsFlyerLibInstance(),
                    new Class[]{Application.class},
                    new Object[]{app});
            Log.i(R2AF_TAG, "startTracking is called successfully");
        } catch (Exception e) {
            Log.e(R2AF_TAG, "startTracking Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    // Reflected target: AppsFlyerLib.trackEvent(Context ctx, String eventName, Map<String, Object> eventValues)
    public void trackEvent(Context ctx, String eventName, Map<String, Object> eventValues) {
        try {
            Log.i(R2AF_TAG, "trackEvent is calling, [ eventName = " + eventName + ", eventValues = " + eventValues + " ]");
            // Map.class is the declared parameter type used for the lookup, so any Map
            // implementation, such as the HashMap built by the helpers below, is accepted as the
            // argument.
            R2ReflectHelper.invokeMethod(AppsFlyerLib, "trackEvent", getAppsFlyerLibInstance(),
                    new Class[]{Context.class, String.class, Map.class},
                    new Object[]{ctx, eventName, eventValues});
            Log.i(R2AF_TAG, "trackEvent is called successfully");
        } catch (Exception e) {
            Log.e(R2AF_TAG, "trackEvent exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies extData into a new map, so the caller's map is left unchanged, and writes the fixed
     * keys afterwards so they replace any extData entry under the same resolved key; for example
     * an extData entry under the content id key is overwritten by product_id. amount is autoboxed
     * to a Double value.
     */
    public void trackInAppPurchase(Context ctx, String product_id, double amount, String currency, Map<String, Object> extData) {
        Log.i(R2AF_TAG, "trackInAppPurchase is calling...");
        Map<String, Object> af_app_purchase_data = new HashMap<String, Object>();
        if(extData != null && extData.size() > 0) {
            af_app_purchase_data.putAll(extData);
        }

        af_app_purchase_data.put(getInAppEventParameterName("CONTENT_ID"), product_id);
        af_app_purchase_data.put(getInAppEventParameterName("REVENUE"), amount);
        // A null or empty currency is sent as "USD"; any other value is passed through unchanged.
        if(currency == null || "".equalsIgnoreCase(currency)) {
            af_app_purchase_data.put(getInAppEventParameterName("CURRENCY"), "USD");
        } else {
            af_app_purchase_data.put(getInAppEventParameterName("CURRENCY"), currency);
        }

        trackEvent(ctx, getInAppEventType("PURCHASE"), af_app_purchase_data);
    }

    /**
     * Same map building as trackInAppPurchase: extData goes in first, then level (boxed to
     * Integer) and score (boxed to Double) override entries under the same resolved keys.
     */
    public void trackLevelAchieved(Context ctx, int level, double score, Map<String, Object> extData) {
        Log.i(R2AF_TAG, "trackLevelAchieved is calling...");
        Map<String, Object> af_level_achieved_data = new HashMap<String, Object>();
        if(extData != null && extData.size() > 0) {
            af_level_achieved_data.putAll(extData);
        }

        af_level_achieved_data.put(getInAppEventParameterName("LEVEL"), level);
        af_level_achieved_data.put(getInAppEventParameterName("SCORE"), score);
        trackEvent(ctx, getInAppEventType("LEVEL_ACHIEVED"), af_level_achieved_data);
    }

    // Reflected target: AppsFlyerLib.getAppsFlyerUID(Context context)
    public String getAppsFlyerUID(Context ctx) {
        // Starts as an empty string, so a failed lookup returns "" rather than null; the exception
        // is logged without a stack trace.
        String uid = "";
        try {
            Log.i(R2AF_TAG, "getAppsFlyerUID is calling");
            Object returnObj = R2ReflectHelper.invokeMethod(AppsFlyerLib, "getAppsFlyerUID", getAppsFlyerLibInstance(),
                    new Class[]{Context.class}, new Object[]{ctx});
            uid = R2ReflectHelper.objectToString(returnObj);
            Log.i(R2AF_TAG, "getAppsFlyerUID is called successfully");
        } catch (Exception e) {
            Log.e(R2AF_TAG, "getAppsFlyerUID exception => " + e.toString());
        }

        return uid;
    }

    public void setCustomerUserId(final String userId) {
        try {
            Log.i(R2AF_TAG, "setCustomerUserId is calling");
            // On failure this path prints the stack trace but writes no error log line, unlike the
            // other forwarding methods.
            R2ReflectHelper.invokeMethod(AppsFlyerLib, "setCustomerUserId", getAppsFlyerLibInstance(),
                    new Class[]{String.class}, new Object[]{userId});
            Log.i(R2AF_TAG, "setCustomerUserId is called successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String AppsFlyerSingleInstallBroadcastReceiver = "com.appsflyer.SingleInstallBroadcastReceiver";
    /**
     * Creates a new receiver through its no-argument constructor on each call and forwards the
     * broadcast to it, so no receiver state carries over between broadcasts; a failure is logged
     * without a stack trace.
     */
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(R2AF_TAG, "R2AF.onReceive is calling");
            R2ReflectHelper.invokeMethod(AppsFlyerSingleInstallBroadcastReceiver, "onReceive",
                    Class.forName(AppsFlyerSingleInstallBroadcastReceiver).newInstance(),
                    new Class[]{Context.class, Intent.class}, new Object[]{context, intent});
            Log.i(R2AF_TAG, "R2AF.onReceive is called successfully");
        } catch (Exception e) {
            Log.e(R2AF_TAG, "R2AF.onReceive Exception => " + e);
        }
    }
}
