/*
 * Base class for SDK API calls: a subclass supplies the request data, the URL, a request count and
 * a reply parser, and this class sends them through NetworkImpl. executeSync feeds requestData,
 * requestUrl and requestTimes into one network call and passes the reply text to handleResponse.
 * executeAsync runs executeSync on a new thread and posts the outcome through a Handler on the
 * caller's Looper: a null result goes to onCancel, code "0" to onSuccess, and anything else to
 * onError. The constructor stores only the application context, before subclasses build their
 * request data from it.
 */
package com.evrania.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.request.RequestData;
import com.evrania.sdk.entity.response.ResponseData;
import com.evrania.sdk.network.NetworkImpl;

/**
 * API请求抽象类，异步请求在新线程中执行网络请求，结果通过callback回调到创建Handler的线程
 * @param <M>
 * @param <T>
 */
public abstract class R2ApiRequest<M extends RequestData, T extends ResponseData> {

    /**
     * May be null; every dispatch checks it first, so a request with no callback still runs but
     * reports nothing.
     */
    private R2Callback<T> callback;// 回调结果

    /**
     * Holds the application context, not the one passed in; it stays null if the constructor got
     * null, and subclasses read it to resolve URLs.
     */
    public Context appContext = null;
    /**
     * Shared by all calls on this instance; a handler failure writes its code and desc here before
     * calling onError. A server error gets an R2Error of its own.
     */
    public volatile R2Error r2Error;
    /**
     * Set only by executeAsync, before the worker thread starts, so the worker sees the assigned
     * value when it posts results.
     */
    private Handler handler = null;

    /**
     * 初始化request请求的R2Error类
     *
     * @param mContext
     * @param callback
     */
    public R2ApiRequest(Context mContext,R2Callback<T> callback) {
        this.setContext(mContext);
        this.callback = callback;
        r2Error = new R2Error();
    }

    /**
     * A null context is ignored, leaving any earlier value in place.
     */
    public void setContext(Context context) {
        if (null != context)
            this.appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * 同步处理network请求操作，在服务器返回结果后才返回
     *
     * @return
     */
    public T executeSync() {
        // Blocks the caller and passes requestTimes() to the network layer as the request count; an
        // empty reply yields null.
        return handleResponse(NetworkImpl.request_with_times(requestData(),requestUrl(), requestTimes()));
    }

    /**
     * 处理异步请求操作，该操作必须在main worker线程中调用,内部会new一个异步线程处理network响应
     */
    public void executeAsync() {

        try{
            R2Logger.i("Handler in the R2ApiRequest is created in the thread = "+Thread.currentThread().getId());
            // Looper.myLooper() belongs to the current thread, so results come back on whichever
            // thread called this; if that thread has no Looper, building the Handler throws and
            // the catch clears handler.
            handler = new Handler(Looper.myLooper());
        }catch(Exception e){
            e.printStackTrace();
            handler = null;
        }
        if (handler == null) {
            R2Logger.e("failed to create the handle,please make sure that the api is called in the main thread");
            // This failure is reported at once on the calling thread, and no network request is
            // made.
            r2Error.setCode("-1001");
            r2Error.setDesc("failed to create the handler (API must be called in the main UI thread)");
            if(callback!= null){
                callback.onError(r2Error);
            }
            return;
        }

        new Thread(){

            @Override
            public void run() {
                // Runs on the worker thread, so the subclass's handleResponse parsing also runs
                // off the caller's thread.
                final T rst = executeSync();
                if(rst == null){
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onCancel();
                        }});
                    return;
                }
                // A null or empty code becomes "", which never equals "0", so such a reply is
                // reported through onError with code "".
                String code = rst.getCode();
                String msg = rst.getMsg();
                if(TextUtils.isEmpty(code)){
                    code = "";//空字符串在对比equals不报null错误
                }
                if(TextUtils.isEmpty(msg)){
                    msg = "";
                }
                // Only the exact string "0" counts as success; for example, code "1" with msg "x"
                // yields an R2Error with code "1" and desc "x".
                if("0".equals(code)){
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(rst);
                            }
                        }});
                }else{
                    final R2Error error = new R2Error();
                    error.setCode(code);
                    error.setDesc(msg);
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }});
                }
            }
        }.start();
    }

    /**
     * Called once per executeSync, and the result goes straight to the network layer.
     */
    public abstract M requestData();

    public abstract String requestUrl();

    public abstract int requestTimes();// 传给网络层的请求次数

    /**
     * Receives the raw reply text, which may be null or empty; returning null makes executeAsync
     * report onCancel.
     */
    public abstract T handleResponse(String content);// 处理结果

}
