/*
 * Forwards Twitter login, account binding, account switching and logout to a class found by its
 * fully qualified name and invoked only through reflection, so this module runs whether or not
 * that class is present. Each public method of the lazily created singleton first checks for the
 * class. If it is missing, the method returns silently. Otherwise it calls the static method of
 * the same name with the given arguments. Reflection failures are logged and swallowed, so in
 * neither case does this class report an error or invoke the callback.
 */
package com.evrania.sdk.twitter;

import android.app.Activity;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class R2Twitter {

    /**
     * This name is both the presence probe and the reflective call target. If it no longer matches
     * the class, every operation becomes a silent no-op.
     */
    private static final String R2TwitterApi = "com.evrania.sdk.twitter.R2TwitterApi";

    /**
     * volatile so that the double-checked initialization in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile R2Twitter instance;

    public static R2Twitter getInstance() {
        if (instance == null) {
            synchronized (R2Twitter.class) {
                if (instance == null) {
                    instance = new R2Twitter();
                }
            }
        }
        return instance;
    }

    public boolean isR2TwitterApiUsed() {
        boolean used = true;
        try {
            // Loading the class is the whole test, and it runs again on every public call. Any
            // exception, such as ClassNotFoundException, marks the module as absent.
            Class.forName(R2TwitterApi);
            R2Logger.i("R2TwitterApi is used");
        } catch (Exception e) {
            used = false;
            R2Logger.e("R2TwitterApi is NOT used");
        }
        return used;
    }

    /**
     * Calling R2TwitterApi to login with a twitter account.
     */
    public void doLogin(Activity act, R2Callback<ResponseLoginData> callback) {
        // When the module is absent the callback is never invoked, so a caller waiting on it gets
        // no answer.
        if (!isR2TwitterApiUsed())
            return;

        try {
            R2Logger.i("R2Twitter doLogin is calling");
            // The Class array selects a static doLogin with exactly these parameter types, and the
            // Object array supplies the arguments in the same order.
            R2ReflectHelper.invokeStaticMethod(R2TwitterApi,
                    "doLogin",
                    new Class[]{Activity.class,
                            R2Callback.class},
                    new Object[]{act,
                            callback});
            R2Logger.i("R2Twitter doLogin is called successfully");
        } catch (Exception e) {
            // Lookup and invocation failures end here without notifying the callback, so the log
            // is the only trace of them.
            R2Logger.e("R2Twitter doLogin Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Calling R2TwitterApi to bind a twitter account to the given R2 uid.
     */
    public void bindTwitter(final Activity act, final String r2Uid, final R2APICallback<ResponseBindThirdPartyUidData> callback) {
        if (!isR2TwitterApiUsed())
            return;

        try {
            R2Logger.i("R2Twitter bindTwitter is calling");
            R2ReflectHelper.invokeStaticMethod(R2TwitterApi,
                    "bindTwitter",
                    new Class[]{Activity.class,
                            String.class,
                            R2APICallback.class},
                    new Object[]{act,
                            r2Uid,
                            callback});
            R2Logger.i("R2Twitter bindTwitter is called successfully");
        } catch (Exception e) {
            R2Logger.e("R2Twitter bindTwitter Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Calling R2TwitterApi to switch to the account of a twitter user.
     */
    public void switchByTwitter(final Activity act, final boolean enableCreateTheNewAccount, final R2APICallback<ResponseLoginData> callback) {
        if (!isR2TwitterApiUsed())
            return;

        try {
            R2Logger.i("R2Twitter switchByTwitter is calling");
            // The type list names the boxed Boolean.class, and the primitive flag is autoboxed
            // into the argument array.
            R2ReflectHelper.invokeStaticMethod(R2TwitterApi,
                    "switchByTwitter",
                    new Class[]{Activity.class,
                            Boolean.class,
                            R2APICallback.class},
                    new Object[]{act,
                            enableCreateTheNewAccount,
                            callback});
            R2Logger.i("R2Twitter switchByTwitter is called successfully");
        } catch (Exception e) {
            R2Logger.e("R2Twitter switchByTwitter Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Calling R2TwitterApi to logout twitter account .
     */
    public void logout() {
        if (!isR2TwitterApiUsed())
            return;

        try {
            R2Logger.i("R2Twitter logout is calling");
            // Empty type and argument arrays select the static logout that takes no arguments.
            R2ReflectHelper.invokeStaticMethod(R2TwitterApi,
                    "logout",
                    new Class[]{},
                    new Object[]{});
            R2Logger.i("R2Twitter logout is called successfully");
        } catch (Exception e) {
            R2Logger.e("R2Twitter logout Exception => " + e.toString());
            e.printStackTrace();
        }
    }
}
