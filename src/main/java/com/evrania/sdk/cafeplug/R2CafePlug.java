/*
 * Forwards calls to an optional community SDK class that is reached only by reflection, so nothing
 * here links against that library at compile time. Each public method passes its arguments to a
 * static method of the same name on the class named by Glink. Any failure, such as the class being
 * absent or a signature not matching, is logged and swallowed. The caller gets no result either
 * way. The lazily created singleton keeps no state of its own.
 */
package com.evrania.sdk.cafeplug;

import android.content.Context;
import android.util.Log;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.common.utils.R2ReflectHelper;

public class R2CafePlug {

    private static final String R2CafePlug_TAG = "r2_cafe_plug";
    private static final String Glink = "com.naver.glink.android.sdk.Glink";

    /**
     * Volatile so the double-checked creation in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile R2CafePlug instance;

    public static R2CafePlug getInstance() {
        if (instance == null) {
            // The lock is R2AF.class rather than this class, so creation here shares its lock with
            // any other code that synchronizes on R2AF.class.
            synchronized (R2AF.class) {
                if (instance == null) {
                    instance = new R2CafePlug();
                }
            }
        }
        return instance;
    }

    private R2CafePlug() {}


    public void init(Context context, final String clientId, final String clientSecret, final int cafeId) {
        // The secret is masked in the log line, while the id values are printed.
        Log.i(R2CafePlug_TAG, "R2CafePlug.init called with ( clientId = " + clientId + ", clientSecret = ***, cafeId = " + cafeId + " )");
        try {
            // The Class array must match the target's declared parameters exactly; int.class is
            // used for the primitive, and the boxed cafeId is unboxed by reflection.
            R2ReflectHelper.invokeStaticMethod(Glink, "init", new Class[]{Context.class, String.class, String.class, int.class}, new Object[]{context, clientId, clientSecret, cafeId});
        } catch (Exception e) {
            Log.e(R2CafePlug_TAG, "init Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    public void startHome(Context context) {
        Log.i(R2CafePlug_TAG, "R2CafePlug.startHome called");
        try {
            R2ReflectHelper.invokeStaticMethod(Glink, "startHome", new Class[]{Context.class}, new Object[]{context});
        } catch (Exception e) {
            Log.e(R2CafePlug_TAG, "startHome Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    public void syncGameUserId(Context context, final String gameUserId) {
        try {
            R2ReflectHelper.invokeStaticMethod(Glink, "syncGameUserId", new Class[]{Context.class, String.class}, new Object[]{context, gameUserId});
        } catch (Exception e) {
            Log.e(R2CafePlug_TAG, "syncGameUserId Exception => " + e.toString());
            e.printStackTrace();
        }
    }

}
