/*
 * A singleton dispatcher that forwards every tracking call to a list of platform trackers, which
 * it builds by reflection from two asset config files. Each public method first calls createApis
 * to make sure the list is usable, then calls the same method on every tracker in list order. Each
 * tracker call has its own try/catch, so one tracker that throws does not stop the calls to the
 * rest. The event config is parsed once per rebuild and given to every tracker's constructor along
 * with that platform's own config entry.
 */
package com.evrania.sdk.track;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AssetsFileUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class R2TrackApi implements TrackApiInterface {

	/**
	 * volatile makes the double-checked locking in getInstance safe, so no thread can see a partly
	 * built instance.
	 */
	private static volatile R2TrackApi instance = null;

	public static R2TrackApi getInstance() {
		if (instance == null) {
			synchronized (R2TrackApi.class) {
				if (instance == null) {
					instance = new R2TrackApi();
				}
			}
		}
		return instance;
	}

	private static final String _API_PREFIX_ = "com.evrania.sdk.tracking";
	private static final String _TRACKING_CONFIG_DATA_FILE_NAME_ = "r2sdk_tracking_config_data";
	private static final String _EVENT_CONFIG_DATA_FILE_NAME_ = "r2sdk_event_config_data";
	/**
	 * Replaced as a whole by createApis whenever any entry is null or unavailable, so callers read
	 * it again after each createApis call.
	 */
	private volatile ArrayList<TrackApiInterface> apis;
	
	private R2TrackApi() {
	}

	/**
	 * Reflect-create the apis.
	 * 
	 * @param context
	 */
	@SuppressWarnings("unchecked")
	private void createApis(Context context) {
		// If any single entry is null, reports isAvailable() false, or throws, the whole list is
		// dropped and rebuilt, not just that entry. For example, with [A, B] where B.isAvailable()
		// is false, both are discarded and every tracker is built anew.
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				try {
					TrackApiInterface api = apis.get(index);
					if (api == null || !api.isAvailable()) {// If unavailable need reflect to create.
						apis.clear();
						apis = null;
						break;
					}
				} catch (Exception e) {
					apis.clear();
					apis = null;
					e.printStackTrace();
					break;
				}
			}
		}
		
		// An empty list counts as unusable, so when the config yields no trackers, the asset files
		// are read and parsed again on every call.
		if (apis != null && apis.size() > 0) {
			return;
		}
		
		apis = new ArrayList<TrackApiInterface>();
		
		JSONObject eventConfigJsonObj = null;
		String event_config_data = AssetsFileUtil.readContent(context, _EVENT_CONFIG_DATA_FILE_NAME_);
		if (!TextUtils.isEmpty(event_config_data)) {
			R2Logger.i("event_config_data => " + event_config_data);
			try {
				eventConfigJsonObj = new JSONObject(event_config_data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A missing or bad event config is only logged; trackers are still created, with a null or
		// empty event config argument.
		if (eventConfigJsonObj == null || eventConfigJsonObj.length() <= 0) {
			R2Logger.e("failed to create the eventConfigJsonObj");
		}
		
		// Create all api.(Platforms need tracking)
		Object tracker = null;
		String tracking_config_data = AssetsFileUtil.readContent(context, _TRACKING_CONFIG_DATA_FILE_NAME_);
		if (!TextUtils.isEmpty(tracking_config_data)) {
			R2Logger.i("tracking_config_data => " + tracking_config_data);
			try {
				JSONObject jsonObj = new JSONObject(tracking_config_data);
				if (jsonObj.length() > 0) {
					Iterator<String> keys = jsonObj.keys();
					while (keys.hasNext()) {
						String platform_name = keys.next();
						JSONObject api_params = jsonObj.optJSONObject(platform_name);
						// Values that are not JSON objects, or are empty objects, are skipped
						// without creating anything.
						if (api_params == null || api_params.length() <= 0) {
							continue;
						}
						
						boolean activated = api_params.optBoolean("activated", false);
						String api_class = api_params.optString("api_class", "");
						// Only entries with "activated": true and a non-empty api_class are
						// created. For example, api_class "Foo" loads
						// com.evrania.sdk.tracking.Foo.
						if (activated && !TextUtils.isEmpty(api_class)) {
							// The tracker class must have a constructor taking (Context,
							// JSONObject, JSONObject), which receives this platform's entry and
							// the shared event config.
							tracker = R2ReflectHelper.getInstance(_API_PREFIX_+"."+api_class, new Class<?>[] {Context.class, JSONObject.class, JSONObject.class}, new Object[] {context, api_params, eventConfigJsonObj});
							// When the reflection helper returns null, that platform is skipped.
							if (tracker != null) {
								R2Logger.i("=> [ api(" + platform_name + ") is created ]");
								// A failed cast or any other exception inside the loop jumps to
								// the outer catch and ends the loop; trackers added before it stay
								// in the list.
								apis.add((TrackApiInterface) tracker);
							}
						}
					}
				}
			} catch (Exception e) {
				R2Logger.e("createApis exception: " + e);
				e.printStackTrace();
			}
		} else {
			R2Logger.e("tracking_config_data is null(empty)");
		}
	}

	@Override
	public void init(Context context, JSONObject params) {
		R2Logger.i("R2TrackApi.init(...) called");
		
		JSONObject tmpParams = new JSONObject();
		// A null or empty params becomes a fresh empty JSONObject, so trackers never receive null.
		// A non-empty object is passed on as is, not copied.
		if (params != null && params.length() > 0) {
			tmpParams = params;
		}
		
		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.init(context, tmpParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume(Activity act,TrackEvent event) {
		R2Logger.i("R2TrackApi.onResume(...) called");
		
		// Trackers are built from the activity's base context rather than the activity itself.
		createApis(act.getBaseContext());
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.onResume(act,event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause(Activity act,TrackEvent event) {
		R2Logger.i("R2TrackApi.onPause(...) called");
		
		// Like onResume, this rebuilds from the activity's base context if needed before
		// forwarding.
		createApis(act.getBaseContext());
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.onPause(act,event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackRegister(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackRegister(...) called");
		
		// Each track method below follows the same pattern: ensure the list, then forward the
		// context and event unchanged to every tracker.
		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackRegister(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackLogin(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackLogin(...) called");

		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackLogin(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackPurchase(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackPurchase(...) called");

		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackPurchase(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void trackFirstCharge(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackFirstCharge(...) called");

		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackFirstCharge(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void trackPay(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackPay(...) called");
		
		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackPay(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackLevelUp(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackLevelUp(...) called");
		
		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackLevelUp(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackRoleCreated(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackRoleCreated(...) called");
		
		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackRoleCreated(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void trackCustomEvent(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackCustomEvent(...) called");
		
		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.trackCustomEvent(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void logout(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.logout(...) called");
		
		createApis(context);
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.logout(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void exit(Activity act, TrackEvent event,
			R2Callback<String> callback) {
		R2Logger.i("R2TrackApi.exit(...) called");
		
		// The callback is handed to every tracker, so it may be invoked more than once or not at
		// all, depending on the trackers.
		createApis(act.getBaseContext());
		
		if (apis != null && apis.size() > 0) {
			for (int index = 0; index < apis.size(); index++) {
				TrackApiInterface api = apis.get(index);
				try {
					// execute tag method
					api.exit(act,event,callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public boolean isAvailable() {
		// The dispatcher always reports itself available; only the trackers' own isAvailable
		// results trigger a rebuild.
		return true;
	}
}
