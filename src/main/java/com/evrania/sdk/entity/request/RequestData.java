/*
 * Builds the JSON body shared by the SDK's server requests. The constructor fills myJson with
 * fixed OS, game, channel, platform, device, app-version, time-zone, SDK-version, ad-referrer,
 * attribution-id and timestamp fields through a chain of private setters. Each setter stores its
 * value in a field and puts it under a constant key. Subclasses add their own fields in
 * setMyDataIntoJson, which runs only when the object is serialized through toString or
 * toBase64EncodedEncryptedData. The encrypted form passes the finished JSON text to
 * NetworkDataProtection.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.PreferencesHelper;
import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.DeviceInfo;
import com.evrania.sdk.sec.NetworkDataProtection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestData {
	private static final String _TIMESTAMP_ = "timestamp";
	private static final String _GAME_ID_ = "gameid";
	private static final String _CHANNEL_ID_ = "channel";
	private static final String _OS_ = "os";
	private static final String _DEVICE_INFO_ = "device";
	private static final String _OP_PLATFORM_ = "platform";
	private static final String _SDK_VERSION_ = "sdk_version";
	private static final String _ADREF = "adref";
	private static final String _AF_UNIQUE_DEVICE_ID_ = "af_uid";
	private static final String _AF_AD_SOURCE_INFO_ = "af_ad_source";
	private static final String _AJ_UNIQUE_DEVICE_ID = "aj_uid";

	private String timestamp = "";
	private String gameId = "";
	private String channelId = "";
	private String OS = "";
	private DeviceInfo deviceInfo = null;
	private String opPlatform = "googleplay";
	private String sdkVersion = "";
	private String adref = "";
	private String af_unique_device_id = "";
	private String appsflyer_source_info = "";
	private String aj_unique_device_id = "";

	/**
	 * Public so subclasses and callers can reach them; subclasses write their own keys straight
	 * into myJson.
	 */
	public Context mContext = null;
	public JSONObject myJson = null;
	
	/**
	 * Hook that copies subclass fields into myJson; it is invoked on every serialization, not from
	 * the constructor.
	 */
	abstract public void setMyDataIntoJson();
	
	/**
	 * mContext and myJson must be assigned before the setters run, because each setter reads the
	 * context and writes into myJson. setMyDataIntoJson is not called here because subclass field
	 * initializers have not run yet during super(), so subclass values would still be unset.
	 */
	public RequestData(Context context) {
		mContext = context;
		myJson = new JSONObject();
		setOS();
		setGameId();
		setChannelId();
		setOpPlatform();
		setDeviceInfo();
		setAppVersion();
		setTimeZoneDisplayName();
		setTimeZoneID();
		setSdkVersion();
		setGlreferrer();
		setAfUniqueDeviceId();
		setAjUniqueDeviceId();
		setTimestamp();
	}
	
	private void setOS() {
		OS = "android";
		try {
			myJson.put(_OS_, OS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setGameId() {
		gameId = MetadataHelper.getGameId(mContext);
		// The gameid key is left out entirely rather than sent empty when the checker rejects the
		// value; channel, platform and adref follow the same rule.
		try {
			if(R2Checker.isStringNotNullAndEmpty(gameId))
				myJson.put(_GAME_ID_, gameId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setChannelId() {
		channelId = MetadataHelper.getChannelId(mContext);
		try {
			if(R2Checker.isStringNotNullAndEmpty(channelId))
				myJson.put(_CHANNEL_ID_, channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setOpPlatform() {
		// The "googleplay" initializer is always replaced by this lookup, even when it returns
		// nothing usable; in that case the platform key is simply omitted.
		opPlatform = MetadataHelper.getOpPlatform(mContext);
		try {
			if( R2Checker.isStringNotNullAndEmpty(opPlatform) )
				myJson.put(_OP_PLATFORM_, opPlatform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setDeviceInfo() {
		deviceInfo = DeviceUtil.getDeviceInfo(mContext);
		// When DeviceUtil returns null, no device key is written.
		if(deviceInfo != null) {
			try {
				myJson.put(_DEVICE_INFO_, deviceInfo.buildJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setAppVersion() {
		String versionName = DeviceUtil.getAppVersionName(mContext);
		int versionCode = DeviceUtil.getAppVersionCode(mContext);
		try {
			// app_version_c is always written; the name is skipped only when null, so an empty
			// name is still sent.
			if(null != versionName) {
				myJson.put("app_version", versionName);
			}
			myJson.put("app_version_c", versionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setTimeZoneDisplayName() {
		String tz = DeviceUtil.getTimeZoneDisplayName();
		try {
			// TextUtils.isEmpty rejects both null and "", so tz is either a real string or absent.
			if(!TextUtils.isEmpty(tz)) {
				myJson.put( "tz", tz );
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setTimeZoneID() {
		String timeZoneId = DeviceUtil.getTimeZoneID();
		try {
			if(!TextUtils.isEmpty(timeZoneId)) {
				myJson.put( "tzid", timeZoneId );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setSdkVersion() {
		sdkVersion = "v9.2.2";
		try {
			myJson.put(_SDK_VERSION_, sdkVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setGlreferrer() {
		adref = SharedPreferenceUtil.getAdRef(mContext);
		try {
			if(R2Checker.isStringNotNullAndEmpty(adref))
				myJson.put(_ADREF, adref);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setAfUniqueDeviceId() {
		// One try covers both lookups, so an exception while reading the AppsFlyer UID also skips
		// the ad-source field. Catching Exception keeps such a failure from aborting the
		// constructor.
		try {
			af_unique_device_id = R2AF.getInstance().getAppsFlyerUID(mContext);//AppsFlyer unique device id
			if( af_unique_device_id != null && !"".equalsIgnoreCase(af_unique_device_id) ) {
				myJson.put(_AF_UNIQUE_DEVICE_ID_,af_unique_device_id);
			}

			//get appsflyer source information
			appsflyer_source_info = PreferencesHelper.getAppsFlyerAdSourceInfo(mContext);
			if(appsflyer_source_info != null && !"".equalsIgnoreCase(appsflyer_source_info)){
				myJson.put(_AF_AD_SOURCE_INFO_,appsflyer_source_info);
			}
		}catch (Exception e ){
			e.printStackTrace();
		}
	}

	private void setAjUniqueDeviceId() {
		try {
			aj_unique_device_id = R2AJ.getInstance().getAdid();//AJ unique device id
			if( aj_unique_device_id != null && !"".equalsIgnoreCase(aj_unique_device_id) ) {
				myJson.put(_AJ_UNIQUE_DEVICE_ID,aj_unique_device_id);
			}

		}catch (Exception e ){
			e.printStackTrace();
		}
	}

	
	private void setTimestamp() {
		// Whole seconds since the epoch as a string, e.g. 1700000000123 ms gives "1700000000". It
		// is fixed when the object is built, not when it is sent.
		timestamp = (System.currentTimeMillis()/1000) + "";
		try {
			myJson.put(_TIMESTAMP_, timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String toBase64EncodedEncryptedData() {
		// Each call re-runs the hook, so subclass values changed since the last call are picked
		// up; put replaces existing keys, so repeated calls do not duplicate them.
		setMyDataIntoJson();
		return NetworkDataProtection.getInstance().encrypt_base64(myJson.toString());
	}
	
	@Override
	public String toString() {
		// Serializing also mutates myJson, because the hook writes subclass fields into it first.
		setMyDataIntoJson();
		return myJson.toString();
	}
	
}
