/*
 * Builds the parameter set for one backend call and turns it into a signed, form-encoded body. The
 * constructor records app id, service and api, then adds device, app and tracking fields. Callers
 * may add more with addPostData or setToken before calling toRequestPostParameters(), which stamps
 * the time, encodes and signs. Every value passes through RequestParamsMap, so an empty value is
 * dropped rather than sent.
 */
package com.evrania.sdk.entity;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.config.R2Constants;

/**
 * 向后台提交数据的PostEntity
 * 主要工作如下：
 * 1 附加公共参数（应用、设备、系统等信息）
 * 2 拼凑出key=value&key=value...的数据格式，并附加签名
 */
public class R2ServerRequestEntity {
	
	public Context mContext;
	private volatile RequestParamsMap postData;
	
	public R2ServerRequestEntity(final Context context, final String service, final String api) {
		this.mContext = context;

		postData = new RequestParamsMap();
		
		postData.put("appId", R2Constants.getAppid(context));
		postData.put("service", service);
		postData.put("api", api);
	
		initPostData();
	}

	private void initPostData(){
		postData.put("channel", MetadataHelper.getChannelId(mContext));
        postData.put("pkgName", mContext.getPackageName());
        postData.put("deviceId", DeviceUtil.getAndroidId(mContext));
        postData.put("gameId", MetadataHelper.getGameId(mContext));
		String opPlatform = MetadataHelper.getOpPlatform(mContext);
		// An empty platform from metadata falls back to a fixed default, so the platform key is
		// always sent.
		if(TextUtils.isEmpty(opPlatform))
			postData.put("platform", "evrania");
		else
			postData.put("platform", opPlatform);

		// Each tracker id lookup has its own try block, so a failure in one still lets the other
		// and the remaining fields be added.
		try{
			String ajUid = R2AJ.getInstance().getAdid();
			if(!TextUtils.isEmpty(ajUid))
				postData.put("ajUid", ajUid);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		try {
			String afUid = R2AF.getInstance().getAppsFlyerUID(mContext);
			if (!TextUtils.isEmpty(afUid))
				postData.put("afUid", afUid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        postData.put("os", "android");
        postData.put("osVersion", DeviceUtil.getOSVersion());
        postData.put("sdkVersion", "v9.2.2");
        String appVersionName = DeviceUtil.getAppVersionName(mContext);
        int appVersionCode = DeviceUtil.getAppVersionCode(mContext);
        if(appVersionName != null)
        	postData.put("appVersion",appVersionName);
        // The version code is always sent as text, so 12 becomes "12"; appVersion is skipped when
        // the name is null.
        postData.put("appVersionCode","" + appVersionCode);
        postData.put("build", DeviceUtil.getBuildId());
        postData.put("brand", DeviceUtil.getPhoneModel());
        postData.put("lang", DeviceUtil.getLocaleLanguage(mContext));
		String tzName = DeviceUtil.getTimeZoneDisplayName();
		if(!TextUtils.isEmpty(tzName))
			postData.put("tz", tzName);
		String tzId = DeviceUtil.getTimeZoneID();
		if(!TextUtils.isEmpty(tzId))
			postData.put("tzId", tzId);
	}
	
	/**
	 * 
	 * @param key 一定不能是null或空
	 * @param value 一定不是能null或空
	 */
	public void addPostData(final String key, final String value){
		if(TextUtils.isEmpty(key)
				||
				TextUtils.isEmpty(value)){
				return;
			}
			
			// The map replaces on equal keys, so a caller key such as "lang" overrides the value
			// set in initPostData.
			postData.put(key, value);
	}
	
	public void setToken(final String token_or_tokenData){
		if(TextUtils.isEmpty(token_or_tokenData)){
			return;
		}
		
		postData.put("token", token_or_tokenData);
	}

	public String toRequestPostParameters(){
		String timeStamp = "" + (System.currentTimeMillis()/1000);
		
		// The timestamp is in whole seconds, so 1234567 ms gives "1234". Each call replaces the
		// earlier value, so every call signs a fresh time.
		postData.put("timestamp", timeStamp);
		postData.put("signType", "v2");
		// This call must run before signMap, since it computes the raw string that signMap hashes.
		String requestData = postData.getURLEncodeRepresentation();
		String signResult = postData.signMap(mContext);
		
		return requestData + "&sign=" + signResult;
	}
}
