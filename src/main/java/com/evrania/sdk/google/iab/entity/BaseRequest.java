/*
 * Builds the shared parameter set for POST requests and signs it. Subclasses can extend
 * buildRequestParams. getParams calls buildSign, which rebuilds the map, joins its values in
 * key-set order with a fixed key and stores the lowercase MD5 as "sign". getParams then returns
 * the URL-encoded form. The map lives in requestParamsMap, so getRepresentation only has content
 * after getParams has run at least once. Each request is sent a single time.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.Context;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.PreferencesHelper;
import com.evrania.sdk.entity.RequestParamsMap;
import com.evrania.sdk.google.iab.utils.MessageDigestHelper;
import com.evrania.sdk.google.iab.utils.R2IABUtil;
import com.evrania.sdk.network.NetworkRequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本请求对象（便于扩展）
 *
 */
public abstract class BaseRequest extends NetworkRequestData {
	private static final String _DEVICEID = "deviceid";
    private static final String _GAMEID = "gameid";
    private static final String _PLATFORM = "platform";
	private static final String _ADREF = "adref";
    private static final String _OS = "os";
    private static final String _OSVERSION = "osversion";
    private static final String _SDKVERSION = "sdkversion";
    private static final String _APPVERSION = "appversion";
    private static final String _BRAND = "brand";
    private static final String _LANG = "lang";
    private static final String _AF_UNIQUE_DEVICE_ID = "af_uid";
    private static final String _AF_AD_SOURCE_INFO_ = "af_ad_source";
    private static final String _AJ_UNIQUE_DEVICE_ID = "aj_uid";
    private static final String _TIMESTAMP = "timestamp";
    /**
     * Stays null until getParams runs buildSign; getRepresentation reads it directly, so it must
     * not be called first.
     */
    private RequestParamsMap requestParamsMap = null;

    public Context ctx;


    public BaseRequest(Context context) {
        this.ctx = context;
        requestParamsMap = null;
    }


    /**
     * Each call creates a new map, so the timestamp and attribution IDs are read fresh. An
     * override that adds fields should start from super's map so the shared fields stay in the
     * signature.
     */
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = new RequestParamsMap();
        params.put(_DEVICEID, R2IABUtil.getDeviceid(ctx));
        params.put("tz", DeviceUtil.getTimeZoneDisplayName());
        params.put("tzid", DeviceUtil.getTimeZoneID());
        params.put(_GAMEID, MetadataHelper.getGameId(ctx));
        params.put(_PLATFORM, R2IABUtil.getPlatform(ctx));
        params.put(_ADREF, R2IABUtil.getAdref(ctx));
        params.put(_OS, R2IABUtil.getOs());
        params.put(_OSVERSION, R2IABUtil.getOsversion());
        params.put(_SDKVERSION, "v9.2.2");
        params.put(_APPVERSION, R2IABUtil.getAppversion(ctx));
        params.put(_BRAND, R2IABUtil.getBrand());
        params.put(_LANG, R2IABUtil.getLang());
		// The three attribution values are added only when non-null and non-empty, so the key set,
		// and with it the signed string, can differ between requests from the same device.
		String af_uid = R2AF.getInstance().getAppsFlyerUID(ctx);
		if (af_uid != null && !"".equalsIgnoreCase(af_uid))
			params.put(_AF_UNIQUE_DEVICE_ID, af_uid);
		String af_ad_source = PreferencesHelper.getAppsFlyerAdSourceInfo(ctx);
		if (af_ad_source != null && !"".equalsIgnoreCase(af_ad_source))
			params.put(_AF_AD_SOURCE_INFO_, af_ad_source);
		String aj_uid = R2AJ.getInstance().getAdid();
		if (aj_uid != null && !"".equalsIgnoreCase(aj_uid))
			params.put(_AJ_UNIQUE_DEVICE_ID, aj_uid);
        // Unix time in whole seconds, e.g. 1700000000500 ms becomes "1700000000".
        params.put(_TIMESTAMP, (System.currentTimeMillis() / 1000) + "");
        return params;
    }

    // 按参数顺序拼接所有值，再加签名密钥取MD5
    private void buildSign() {
    	// Rebuilding here means each call signs a fresh timestamp and drops any "sign" left from a
    	// previous call.
    	requestParamsMap = buildRequestParams();
        StringBuffer buffer = new StringBuffer();
        // Values are joined in the map's own key-set iteration order, which the receiver must
        // reproduce to check the signature.
        List<String> keys = new ArrayList<String>(requestParamsMap.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String value = requestParamsMap.get(keys.get(i));
            buffer.append(value);
        }
        // Because the appended key is never empty, MD5_DIGEST_HEX's empty-input null return cannot
        // occur here.
        String source = buffer.toString() + "YOUR_SIGN_KEY";
        String signString = MessageDigestHelper.MD5_DIGEST_HEX(source);
        signString = signString.toLowerCase();
        // "sign" is added after hashing, so it is not part of its own input.
        requestParamsMap.put("sign", signString);
    }

    @Override
    public String getParams() {
        this.buildSign();
        return requestParamsMap.getURLEncodeRepresentation();
    }

    @Override
    public String getRepresentation() {
        return requestParamsMap.toString();
    }

    @Override
    public Context getCtx() {
        return ctx;
    }
    
    @Override
	public String getMethod() {
		return "POST";
	}

    @Override
    public int getRequestTimes() {
        return 1;
    }

}
