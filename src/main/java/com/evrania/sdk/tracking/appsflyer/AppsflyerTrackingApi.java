/*
 * Forwards game tracking events to the AppsFlyer SDK, driven by two JSON configs: a tracking
 * config that holds the "dev_key", and an event config that maps "first_charge" and "pay" to names
 * and per-product revenue data. init must run with a non-empty "dev_key" to set up and start the
 * AppsFlyer singleton, but the track methods do not check that it ran. Registration, login,
 * level-up and pay call logEvent with AppsFlyer's predefined event types and parameter maps.
 * Purchase, first charge and role creation fill in an event name where needed and pass the event
 * to trackCustomEvent, which sends the event's own name and params. The conversion and validation
 * listeners only write to the log.
 */
package com.evrania.sdk.tracking.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoggerHelper;
import com.evrania.sdk.track.TrackApiInterface;
import com.evrania.sdk.track.TrackEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerTrackingApi implements TrackApiInterface
{
    /**
     * Holds the "dev_key" read by init; after the constructor it is never null, and isAvailable
     * tests whether it has any keys.
     */
    private JSONObject tracking_config_json_obj;
    /**
     * Keyed by event kind: "first_charge" may carry a "name", and "pay" holds one object per
     * product id with "name", "revenue" and "currency".
     */
    private JSONObject event_config_json_obj;
    private Context context;

    //*************************************************************************************************************
    public AppsflyerTrackingApi(Context context, final JSONObject tracking_config_data, final JSONObject event_config_data)
    {
        this.context = context;
        this.tracking_config_json_obj = tracking_config_data;
        this.event_config_json_obj = event_config_data;

        // Null configs are replaced with empty objects so later opt* lookups need no null checks.
        // An empty tracking config makes isAvailable return false and makes init skip setup.
        if(this.tracking_config_json_obj == null)
        {
            this.tracking_config_json_obj = new JSONObject();
        }

        if(this.event_config_json_obj == null)
        {
            this.event_config_json_obj = new JSONObject();
        }
    }

    //**************************************************************************************************************************//
    @Override
    public void init(Context context, final JSONObject params)
    {
        R2Logger.i("AppsflyerTrackingApi.init(...) called");

        // A missing key yields "", so the whole SDK setup below is skipped and only an error is
        // logged.
        String af_dev_key = this.tracking_config_json_obj.optString("dev_key", "");

        if (!TextUtils.isEmpty(af_dev_key))
        {
            R2Logger.i("Appsflyer Init, AF_DEV_KEY = " + af_dev_key);

            /* Setup AppsFlyer sdk */
            AppsFlyerLib.getInstance().init(af_dev_key, this.conversionListener,context);
            // init registers the key and the conversion listener on the singleton, and start then
            // begins reporting, so start comes after init.
            AppsFlyerLib.getInstance().start(context);

            /* Enable debug log when the SDK logger is in debug mode */
            AppsFlyerLib.getInstance().setDebugLog(R2LoggerHelper.getInstance().isDebugOn());

            // This listener receives the outcome of the validateAndLogInAppPurchase calls made in
            // trackPay; it only logs success or the error text.
            AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener()
            {
                public void onValidateInApp()
                {
                    R2Logger.d("AppsFlyerLib Purchase validated successfully");
                }
                public void onValidateInAppFailure(String error)
                {
                    R2Logger.e("AppsFlyerLib onValidateInAppFailure called: " + error);
                }
            });
        }
        else
        {
            R2Logger.e("Appsflyer Is Not Initialized, AF_DEV_KEY is null(empty)");
        }
    }

    @Override
    public void exit(Activity activity, TrackEvent trackEvent, R2Callback<String> callback)
    {

    }

    @Override
    public void trackRegister(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackRegister(...) called");

        // Every track method here silently ignores a null event.
        if(trackEvent != null)
        {
            R2Logger.i("Registration Event => " + trackEvent.toString());

            // The registration method comes from the event's "reg_type" param and is sent under
            // AppsFlyer's REGISTRATION_METHOD key with COMPLETE_REGISTRATION.
            Map<String, Object> eventValue = new HashMap<>();
            // reg_type falls back to "evrania" when the event carries none.
            eventValue.put(AFInAppEventParameterName.REGISTRATION_METHOD, trackEvent.getParam("reg_type", "evrania"));

            R2Logger.i("Event Params(Map) => " + eventValue);

            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
        }
    }

    @Override
    public void trackLogin(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackLogin(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Login Event => " + trackEvent.toString());

            // Login is sent with no parameter map, so a "login_type" param on the event is not
            // passed on.
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, null);
        }
    }

    @Override
    public void trackLevelUp(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackLevelUp(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Level Up Event => " + trackEvent.toString());

            // A missing level becomes 0, and "12" becomes 12. A non-numeric value such as "12a"
            // makes Integer.parseInt throw NumberFormatException before anything is sent.
            int level = Integer.parseInt(trackEvent.getParam("level", "0"));

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.LEVEL, level);

            R2Logger.i("Event Params(Map) => " + eventValue);

            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        }
    }

    @Override
    public void trackPurchase(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackPurchase(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("purchase event => " + trackEvent.toString());

            // The whole event goes through trackCustomEvent, so its name becomes the AppsFlyer
            // event name. trackPay calls this with an event named after the product.
            trackCustomEvent(context, trackEvent);
        }
    }

    @Override
    public void trackFirstCharge(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackFirstCharge(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("first_charge event => " + trackEvent.toString());

            // This local shadows the field. Without a "first_charge" object in the event config,
            // the event is dropped without a log line.
            JSONObject event_config_json_obj = this.event_config_json_obj.optJSONObject("first_charge");

            if(event_config_json_obj != null)
            {
                String eventName = trackEvent.getName();

                // The event's own name wins. Otherwise the config "name" is used, and otherwise
                // "first_charge". setName changes the caller's TrackEvent object.
                if(TextUtils.isEmpty(eventName))
                {
                    eventName = event_config_json_obj.optString("name", "first_charge");
                }

                trackEvent.setName(eventName);

                trackCustomEvent(context, trackEvent);
            }
        }
    }

    @Override
    public void trackPay(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackPay(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("pay event => " + trackEvent.toString());

            String productId = trackEvent.getParam("product_id", "");
            String orderId = trackEvent.getParam("order_id", "");

            // A product id is required because it is the key into the pay config.
            if(TextUtils.isEmpty(productId))
            {
                R2Logger.e("Cannot Track without the product id");
                return;
            }

            // The lookup runs event_config → "pay" → productId. If either level is missing, only
            // the error below is logged and nothing is sent.
            JSONObject pay_event_config_json_obj = this.event_config_json_obj.optJSONObject("pay");

            JSONObject product_json_obj = null;

            if(pay_event_config_json_obj != null)
            {
                product_json_obj = pay_event_config_json_obj.optJSONObject(productId);
            }

            if(product_json_obj != null)
            {
                // Example: for config {"pay":{"gem_100":{"revenue":"4.99"}}} and product_id
                // "gem_100", the name is "gem_100", revenue is 4.99f and the currency is "USD". A
                // non-numeric revenue string makes Float.valueOf throw.
                String productName = product_json_obj.optString("name", productId);
                String revenue = product_json_obj.optString("revenue", "0");
                float revenueValue = Float.valueOf(revenue);
                String currencyType = product_json_obj.optString("currency", "USD");

                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put(AFInAppEventParameterName.REVENUE, revenueValue);
                eventValue.put(AFInAppEventParameterName.CURRENCY,   currencyType);
                // Quantity is always 1 for each pay call.
                eventValue.put(AFInAppEventParameterName.QUANTITY, 1);
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
                eventValue.put(AFInAppEventParameterName.CONTENT, productName);

                // When present, the order id is sent twice: under a plain "order_id" key and as
                // RECEIPT_ID.
                if(!TextUtils.isEmpty(orderId))
                {
                    eventValue.put("order_id", orderId);
                    eventValue.put(AFInAppEventParameterName.RECEIPT_ID, orderId);
                }

                R2Logger.i("Appsflyer Track Pay(Revenue) => [ productId = " + productId + ", money = " + revenueValue + ", currency = " + currencyType + " ]");

                /**
                 * In-app purchase validation and tracking, used when a Google public key is supplied
                 * */
                String googlePublicKey = trackEvent.getParam("google_public_key", "");

                // With a Google public key, validation replaces logEvent. It gets revenue as the
                // raw config string and only productId as an extra parameter, so the eventValue
                // map is not sent on this path. The result arrives at the validator listener
                // registered in init.
                if (!TextUtils.isEmpty(googlePublicKey))
                {
                    String googleSignature = trackEvent.getParam("google_signature", "");
                    String googleOriginalJson = trackEvent.getParam("google_original_json", "");

                    R2Logger.e("Appsflyer validateAndTrackInAppPurchase----");

                    Map<String, String> additionalParameters = new HashMap<>();
                    additionalParameters.put("productId",productId);

                    AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context, googlePublicKey, googleSignature, googleOriginalJson, revenue, currencyType,additionalParameters);
                }
                else
                {
                    R2Logger.i("Appsflyer PURCHASE----");
                    AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);
                }

                // On either path, a second event built from productName for both constructor
                // arguments then goes through trackPurchase and trackCustomEvent, so one pay call
                // produces two AppsFlyer events.
                TrackEvent purchase_event = new TrackEvent(productName, productName);
                this.trackPurchase(context, purchase_event);
            }
            else
            {
                R2Logger.e("--- failed to Track Pay(Revenue),cannot find the product configuration ---");
            }
        }
    }

    @Override
    public void trackRoleCreated(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackRoleCreated(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Role Created Event => " + trackEvent.toString());

            // An unnamed role event is sent as "create_role", and the caller's event object keeps
            // that name.
            if(TextUtils.isEmpty(trackEvent.getName()))
            {
                trackEvent.setName("create_role");
            }

            trackCustomEvent(context, trackEvent);
        }
    }

    @Override
    public void trackCustomEvent(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("AppsflyerTrackingApi.trackCustomEvent(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Game Custom Event => " + trackEvent.toString());

            // Map params
            String event_name = trackEvent.getName();
            // The event's params map is passed straight to logEvent without key translation.
            HashMap eventValue = trackEvent.getParamsAsHashMap();

            R2Logger.i("Custom Event Name => " + event_name);
            R2Logger.i("Custom Event Params(Map) => " + eventValue);

            AppsFlyerLib.getInstance().logEvent(context, event_name, eventValue);
        }
    }

    @Override
    public void onPause(Activity activity, final TrackEvent trackEvent)
    {

    }

    @Override
    public void onResume(Activity activity, final TrackEvent trackEvent)
    {

    }

    @Override
    public void logout(Context context, final TrackEvent trackEvent)
    {

    }

    @Override
    public boolean isAvailable() {
        // Returns true only when the tracking config has at least one key. It does not depend on
        // whether init found a dev key or ran at all.
        return this.tracking_config_json_obj != null && this.tracking_config_json_obj.length() > 0;
    }

    /**
    ************************************************************************* callback/listener ***************************************************************************
    */

    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener()
    {
        // Logs each attribution key and value once AppsFlyer returns conversion data; a null map
        // is ignored.
        public void onConversionDataSuccess(Map<String, Object> conversionData)
        {
            if(conversionData == null)
            {
                return;
            }

            for (String attrName : conversionData.keySet())
            {
                R2Logger.i("AppsflyerTrackingApi attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        public void onConversionDataFail(String errorMessage)
        {
            R2Logger.e("AppsflyerTrackingApi error getting conversion data: " + errorMessage);
        }

        // Same logging as the conversion callback, but for string-valued app-open attribution
        // data; a null map is ignored.
        public void onAppOpenAttribution(Map<String, String> conversionData)
        {
            if(conversionData == null)
            {
                return;
            }

            for (String attrName : conversionData.keySet())
            {
                R2Logger.i("AppsflyerTrackingApi attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        public void onAttributionFailure(String errorMessage)
        {
            R2Logger.e("AppsflyerTrackingApi error onAttributionFailure : "  + errorMessage);
        }
    };

    /**
     *********************************************************************** end of callback/listener ***********************************************************************
     */
}
