/*
 * Base for payment requests that are sent as URL-encoded form parameters. The constructor fills
 * requestParamsMap with common game, device, locale, ad-referrer and attribution values. Each
 * getParams call then lets the subclass add its parameters in buildRequestParams, stamps a
 * timestamp, appends a lowercase MD5 sign computed over the map values, and URL-encodes the map.
 */
package com.evrania.sdk.entity.request.pay;

import android.content.Context;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.PreferencesHelper;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.RequestParamsMap;
import com.evrania.sdk.network.NetworkRequestData;

import java.util.Set;

public abstract class PayBaseRequest extends NetworkRequestData {
	private static final String _PLATFORM      = "platform";
	private static final String _GAMEID        = "gameid";
	private static final String _SDKVERSION    = "sdkversion";
	private static final String _TIMESTAMP     = "timestamp";
	private static final String _OS            = "os";
	private static final String _DEVICEID      = "deviceid";
	private static final String _BRAND         = "brand";
	private static final String _OSVERSION     = "osversion";
	private static final String _APPVERSION    = "appversion";
	private static final String _LANG    	   = "lang";
	private static final String _ADREF         = "adref";
	private static final String _AF_UNIQUE_DEVICE_ID = "af_uid";
	private static final String _AF_AD_SOURCE_INFO_ = "af_ad_source";
	private static final String _AJ_UNIQUE_DEVICE_ID = "aj_uid";

	public Context mContext;
	public RequestParamsMap requestParamsMap;
	
	/**
	 * Most values are put exactly as the helpers return them. Only the three attribution ids are
	 * filtered for null and empty. These lookups are not wrapped in a try block here.
	 */
	public PayBaseRequest(Context context) {
		mContext = context;		
		requestParamsMap = new RequestParamsMap();
		requestParamsMap.put(_GAMEID, MetadataHelper.getGameId(mContext));
		requestParamsMap.put(_PLATFORM, MetadataHelper.getOpPlatform(mContext));
		requestParamsMap.put(_SDKVERSION, "v9.2.2");
		requestParamsMap.put(_OS, "android");
		requestParamsMap.put(_DEVICEID, DeviceUtil.getDeviceid(mContext));
		requestParamsMap.put("tz", DeviceUtil.getTimeZoneDisplayName());
		requestParamsMap.put("tzid", DeviceUtil.getTimeZoneID());
		requestParamsMap.put(_BRAND, DeviceUtil.getPhoneModel());
		requestParamsMap.put(_OSVERSION, DeviceUtil.getOSVersion());
		requestParamsMap.put(_APPVERSION, DeviceUtil.getAppVersionName(mContext));
		requestParamsMap.put(_LANG, DeviceUtil.getLocaleLanguage(mContext));
		requestParamsMap.put(_ADREF, SharedPreferenceUtil.getAdRef(mContext));
		String af_unique_device_id = R2AF.getInstance().getAppsFlyerUID(mContext);//AppsFlyer unique device id
		if( af_unique_device_id != null && !"".equalsIgnoreCase(af_unique_device_id) ) {
			requestParamsMap.put(_AF_UNIQUE_DEVICE_ID,af_unique_device_id);
		}

		//get appsflyer source information
		String appsflyer_source_info = PreferencesHelper.getAppsFlyerAdSourceInfo(mContext);
		if(appsflyer_source_info != null && !"".equalsIgnoreCase(appsflyer_source_info)){
			requestParamsMap.put(_AF_AD_SOURCE_INFO_,appsflyer_source_info);
		}
		String aj_unique_device_id = R2AJ.getInstance().getAdid();//AJ unique device id
		if( aj_unique_device_id != null && !"".equalsIgnoreCase(aj_unique_device_id) ) {
			requestParamsMap.put(_AJ_UNIQUE_DEVICE_ID,aj_unique_device_id);
		}
	}
	
	/**
	 * Called from sign on every getParams call, so subclass values are added before the timestamp
	 * and sign are computed.
	 */
	abstract protected void buildRequestParams();
	
	// Signs the request: MD5 over all parameter values in map order plus the app key
	private void sign() {
		buildRequestParams();
        // The timestamp is put after buildRequestParams and before the concatenation, so it is
        // part of the signed values.
        String timestamp = System.currentTimeMillis()/1000 + "";
        requestParamsMap.put(_TIMESTAMP, timestamp);
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = requestParamsMap.keySet();
        // Values are joined with no separator in keySet order. For example, with gameid "g1" and
        // timestamp "1700000000", the digest input is "g11700000000" followed by the app key.
        for(String key: keys) {
        	stringBuilder.append(requestParamsMap.get(key));
        }
        String appKey = "YOUR_APP_KEY";
        stringBuilder.append(appKey);
        String sign = MessageDigestHelper.MD5_DIGEST_HEX(stringBuilder.toString());
        sign = sign.toLowerCase();
		requestParamsMap.put("sign", sign);
	}
	
	@Override
	public String getParams() {
		// Each call re-signs, refreshing the timestamp and overwriting the previous sign entry.
		sign();
		return requestParamsMap.getURLEncodeRepresentation();
	}
	
	@Override
	public String getRepresentation() {
		// Shows the map as it currently stands; it does not trigger signing.
		return requestParamsMap.toString();
	}

	@Override
	public Context getCtx() {
		return mContext;
	}
}
