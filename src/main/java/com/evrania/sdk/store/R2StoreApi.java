/*
 * Forwards store calls (init, lifecycle events, login, pay, exit, logout and activity results) to
 * a store implementation chosen at runtime. The implementation's class name comes from the
 * api_class key of a JSON config read from the app's assets. That name is prefixed with the
 * package root and built by reflection through a (Context, JSONObject) constructor that receives
 * the whole config. The built object is cached in the single shared instance and rebuilt whenever
 * it is missing or reports itself unavailable. The forwarding methods do nothing when no
 * implementation exists and swallow exceptions; only pay reports them through its callback.
 */
package com.evrania.sdk.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AssetsFileUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

/**
 * 商店管理
 */
public class R2StoreApi implements StoreApiInterface {

    /**
     * Asset holding the JSON config; api_class selects the class, and the whole parsed object is
     * passed to that class's constructor.
     */
    private static final String R2_SDK_STORE_CONFIG_FILE_NAME = "r2sdkstoreconfig.json";

    /**
     * The class name looked up is this root, then a dot, then the api_class value.
     */
    private static final String _API_PREFIX_ = "com.evrania.sdk";

    /**
     * Cached implementation, checked and possibly rebuilt at the start of every forwarded call.
     */
    private StoreApiInterface api = null;

    /**
     * volatile so a thread passing the first null check in getInstance sees a fully constructed
     * object.
     */
    private static volatile R2StoreApi instance = null;

    /**
     * 获取实例
     */
    public static R2StoreApi getInstance() {
        if (instance == null) {
            synchronized (R2StoreApi.class) {
                // Second check under the class lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new R2StoreApi();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get the object.
     */
    private R2StoreApi() {
    }

    /**
     * Returns the cached implementation or tries to build one, and returns null when nothing
     * usable was ever built. The asset is read again on each rebuild.
     */
    private StoreApiInterface getApiInstance(Context context) {
        if ((api == null) || !api.isAvailable(context))//如果为空或者不可用，就重新用反射重建api实例
        {
            String json = AssetsFileUtil.readContent(context, R2_SDK_STORE_CONFIG_FILE_NAME);
            if (!TextUtils.isEmpty(json)) {
                R2Logger.i("store_config_data => " + json);

                try {
                    JSONObject data = new JSONObject(json);
                    // An empty object such as {} skips creation; api then keeps whatever value it
                    // held before, as it also does when reflection returns null.
                    if (data.length() > 0) {
                        String apiClassName = data.optString("api_class", "");//该参数决定了会创建哪个Api的实例
                        if (!TextUtils.isEmpty(apiClassName)) {
                            // Constructor parameter types looked up reflectively; valueArr must
                            // list its arguments in the same order.
                            Class<?>[] classArr = new Class[2];
                            classArr[0] = Context.class;
                            classArr[1] = JSONObject.class;

                            Object[] valueArr = new Object[2];
                            valueArr[0] = context;
                            valueArr[1] = data;

                            Object createdApi = R2ReflectHelper.getInstance(_API_PREFIX_ + "." + apiClassName, classArr, valueArr);
                            if (createdApi != null) {
                                R2Logger.i("=> [ store api(" + apiClassName + ") is created ]");
                                // If the created class does not implement StoreApiInterface, this
                                // cast throws and the catch below clears the cache.
                                api = (StoreApiInterface) createdApi;
                            }
                        }
                    }
                } catch (Exception e) {
                    R2Logger.e("getApiInstance exception: " + e);
                    e.printStackTrace();
                    // Any failure, whether a JSON parse error, a reflection error or a bad cast,
                    // leaves the cache empty, so the next call tries again.
                    api = null;
                }
            } else {
                R2Logger.e("store_config_data is null(empty)");
            }
        }

        if (api == null) {
            R2Logger.e("------ Failed To Create The Store Api Instance -----");
        }

        return api;
    }

    @Override
    public void init(Context context, JSONObject configData) {
        // The caller's configData is passed here, not the asset config the implementation was
        // constructed with.
        StoreApiInterface theApi = getApiInstance(context);
        if (theApi != null) {

            try {

                R2Logger.i("R2StoreApi.init(...) called, calling thread => " + Thread.currentThread().getId());
                theApi.init(context, configData);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(Activity context) {
        // The Activity methods resolve the implementation with the activity's base context but
        // forward the activity itself.
        StoreApiInterface theApi = getApiInstance(context.getBaseContext());
        if (theApi != null) {
            try {
                R2Logger.i("R2StoreApi.onResume(...) called, calling thread => " + Thread.currentThread().getId());
                theApi.onResume(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(Activity context) {
        StoreApiInterface theApi = getApiInstance(context.getBaseContext());
        if (theApi != null) {

            try {

                R2Logger.i("R2StoreApi.onPause(...) called, calling thread => " + Thread.currentThread().getId());
                theApi.onPause(context);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void login(Activity context, JSONObject configData, R2Callback<ResponseLoginData> callback) {
        StoreApiInterface theApi = getApiInstance(context.getBaseContext());
        if (theApi != null) {

            try {

                R2Logger.i("R2StoreApi.login(...) called, calling thread => " + Thread.currentThread().getId());
                theApi.login(context, configData, callback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pay(Activity context, PayReqEntity payReqEntity, R2Callback<PayRespEntity> callback) {
        StoreApiInterface theApi = getApiInstance(context.getBaseContext());
        if (theApi != null) {

            try {

                R2Logger.i("R2StoreApi.pay(...) called, calling thread => " + Thread.currentThread().getId());
                // Because this runs inside the try, a null payReqEntity is caught below and
                // reported through the callback.
                R2Logger.i("payReqEntity => " + payReqEntity.toString());
                theApi.pay(context, payReqEntity, callback);

            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the other forwarding methods, pay reports failures to its caller, with
                // code -1 and the exception text; nothing is reported when the implementation
                // could not be built.
                if (callback != null) {
                    callback.onError(new R2Error("-1", "store pay failed: " + e));
                }
            }
        }
    }

    @Override
    public void exit(Activity context, JSONObject configData, R2Callback<String> callback) {
        StoreApiInterface theApi = getApiInstance(context.getBaseContext());
        if (theApi != null) {

            try {
                R2Logger.i("R2StoreApi.exit(...) called, calling thread => " + Thread.currentThread().getId());
                theApi.exit(context, configData, callback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logout(Activity context, JSONObject configData, R2Callback<String> callback) {
        StoreApiInterface theApi = getApiInstance(context.getBaseContext());
        if (theApi != null) {
            try {
                R2Logger.i("R2StoreApi.logout(...) called, calling thread => " + Thread.currentThread().getId());
                theApi.logout(context, configData, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        StoreApiInterface theApi = getApiInstance(context.getBaseContext());
        if (theApi != null) {

            try {

                R2Logger.i("R2StoreApi.onActivityResult(...) called, calling thread => " + Thread.currentThread().getId());
                theApi.onActivityResult(context, requestCode, resultCode, data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // This is the facade's own answer; getApiInstance asks the cached implementation, never
        // this method.
        return true;
    }
}
