/*
 * Builds a POST request for one server interface and sends it either on the caller's thread or on
 * a worker thread, delivering the answer back to the calling thread. Parameters and an optional
 * login token go into an R2ServerRequestEntity, which executeSync turns into POST parameters for
 * NetworkService. executeAsyncWithCallback stores the callback and a Handler on the caller's
 * Looper in fields, then runs executeSync on a new Thread. It posts onSuccess only for code "0"
 * and onError otherwise. All setup calls must come before executing, because the entity is read
 * when the request is sent.
 */
package com.evrania.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.R2ServerRequestEntity;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

public class RTApiRequest {

	public Context mContext;
	/**
	 * These fields are volatile so the worker thread sees values set on the calling thread.
	 */
	private volatile R2ServerRequestEntity requestEntity;
	private volatile String url;

	/**
	 * 处理回调的handler
	 */
	private volatile Handler handler;
	/**
	 * 回调对象
	 */
	private volatile R2Callback<ResponseBaseData> callback;


	public RTApiRequest(Context context,String requestInterface, String service_file) {
		this.mContext = context;
		requestEntity = new R2ServerRequestEntity(context, requestInterface, service_file);
	}
	public RTApiRequest(Context context,String requestInterface, String service_file, HashMap<String, String>
			params) {
		this.mContext = context;
		requestEntity = new R2ServerRequestEntity(context, requestInterface, service_file);
		// A null or empty map adds nothing; each entry goes through addPostData exactly like a
		// manual call.
		if (params!=null&&params.size()>0)
		{
			for (Map.Entry<String, String> entry:params.entrySet()) {
				addPostData(entry.getKey(),entry.getValue());
			}
		}
	}

	public void setUrl(String u) {
		this.url = u;
	}

	private  String getUrl()
	{
		// An unset or empty URL falls back to R2Constants.getURL(mContext) at send time, so setUrl
		// can be called at any point before executing.
		if(TextUtils.isEmpty(url)){
			return R2Constants.getURL(mContext);
		}
		return url;
	}

	public void addPostData(final String k,final String v){
		requestEntity.addPostData(k, v);
	}



	public void setLoginToken(){
		String loginToken = R2NewLoginTokenUtil.getLoginToken(mContext);
		// This must run before executeSync for the token to be among the posted parameters.
		requestEntity.setToken(loginToken);
	}


	public ResponseBaseData executeSync(){
		String result = NetworkService.sendNewPostRequest(getUrl(), requestEntity.toRequestPostParameters());
		// A null or empty body gives null, which the async path reports as "-404".
		if (TextUtils.isEmpty(result)){
			return null;
		}else {
			return new ResponseBaseData(result) ;
		}
	}

	public void executeAsyncWithCallback(R2Callback<ResponseBaseData> apiCallback){
		callback = apiCallback;
		try {
			R2Logger.i("Handler is created in the thread = " + Thread.currentThread().getId());
			// Looper.myLooper() is null on a thread without a looper, and the Handler constructor
			// then throws. The catch turns that into an immediate onError("-1001") on the caller's
			// thread.
			handler = new Handler( Looper.myLooper() );
		}catch (Exception ex){
			R2Logger.e("please make sure that executeAsyncWithCallback(...) is called in the android UI(main) thread"
			);
			R2Logger.e("exception when create the Handler, exception => " + ex);
			handler = null ;
		}

		if (handler == null){
			if (callback!=null){
				callback.onError(new R2Error("-1001","failed to create the handler"));
			}
			return ;
		}

		//在线程中执行service请求
		Thread t = new Thread(){
			@Override
			public void run() {
				ResponseBaseData responseBaseData = executeSync() ;
				if(null == responseBaseData){
					callbackError("-404","network errors,please try again");
				}else{
					String code = responseBaseData.getCode();
					String msg = responseBaseData.getMsg();
					if(TextUtils.isEmpty(code)){
						code = "";
					}

					if(TextUtils.isEmpty(msg)){
						msg = "";
					}

					// Only the exact string "0" counts as success. For example, code "1002" with a
					// null message ends as onError("1002", "").
					if("0".equals(code)){
						callbackSuccess(responseBaseData);
					}else{
						callbackError(code,msg);
					}
				}
			}
		};
		t.start();
	}

	/**
	 * 在handle中回调 onSuccess(ResponseBaseData data)
	 * @param responseBaseData
	 */
	private void callbackSuccess(final ResponseBaseData responseBaseData) {
		// The runnable reads the callback field when it runs on the handler's thread, so it uses
		// whatever callback is stored at that moment.
		if (handler!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback!=null){
						callback.onSuccess(responseBaseData);
					}
				}
			});
		}
	}

	/**
	 * 在handle中回调 onError(R2Error error)
	 * @param errCode
	 * @param errMsg
	 */
	private void callbackError(final String errCode, final String errMsg) {
		// As with success, nothing is delivered if the handler is null, and the error is built on
		// the handler's thread from the captured code and message.
		if (handler!=null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(new R2Error(errCode, errMsg));
					}
				}
			});
		}
	}
}
