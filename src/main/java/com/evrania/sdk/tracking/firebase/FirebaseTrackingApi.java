/*
 * Forwards game tracking events to Firebase Analytics, using the same two JSON configs as the
 * other tracker: the tracking config only decides isAvailable, while the event config supplies the
 * first-charge name and per-product pay data. init only logs, and each track method fetches the
 * FirebaseAnalytics instance for the Context passed in. Registration, login, level-up and pay map
 * to Firebase's predefined events with Bundle params. Purchase, first charge and role creation
 * fill in a name where needed and go through trackCustomEvent, which logs the event under its own
 * name with its params converted to a Bundle.
 */
package com.evrania.sdk.tracking.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.track.TrackApiInterface;
import com.evrania.sdk.track.TrackEvent;

import org.json.JSONObject;

public class FirebaseTrackingApi implements TrackApiInterface
{
    /**
     * After the constructor it is never null. Only isAvailable reads it here.
     */
    private JSONObject tracking_config_json_obj;
    /**
     * Keyed by event kind: "first_charge" may carry a "name", and "pay" holds one object per
     * product id with "name", "revenue" and "currency".
     */
    private JSONObject event_config_json_obj;
    private Context context;

    //*************************************************************************************************************
    public FirebaseTrackingApi(Context context, final JSONObject tracking_config_data, final JSONObject event_config_data)
    {
        this.context = context;
        this.tracking_config_json_obj = tracking_config_data;
        this.event_config_json_obj = event_config_data;

        // Null configs become empty objects so the opt* lookups below need no null checks. An
        // empty tracking config makes isAvailable false.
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
        // No setup happens here; each track method fetches the FirebaseAnalytics instance on its
        // own.
        R2Logger.i("FirebaseTrackingApi.init(...) called");
    }

    @Override
    public void exit(Activity activity, TrackEvent trackEvent, R2Callback<String> callback)
    {

    }

    @Override
    public void trackRegister(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("FirebaseTrackingApi.trackRegister(...) called");

        // Every track method here silently ignores a null event.
        if(trackEvent != null)
        {
            R2Logger.i("Registration Event => " + trackEvent.toString());

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle eventValue = new Bundle();
            // Registration and login default their method to "evrania" when reg_type or login_type
            // is absent.
            eventValue.putString(FirebaseAnalytics.Param.METHOD, trackEvent.getParam("reg_type", "evrania"));

            R2Logger.i("Event Params(Bundle) => " + eventValue);

            // The registration method is sent with Firebase's SIGN_UP event.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, eventValue);
        }
    }

    @Override
    public void trackLogin(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("FirebaseTrackingApi.trackLogin(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Login Event => " + trackEvent.toString());

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle eventValue = new Bundle();
            eventValue.putString(FirebaseAnalytics.Param.METHOD, trackEvent.getParam("login_type", "evrania"));

            R2Logger.i("Event Params(Bundle) => " + eventValue);

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, eventValue);
        }
    }

    @Override
    public void trackLevelUp(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("FirebaseTrackingApi.trackLevelUp(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Level Up Event => " + trackEvent.toString());

            // A missing level becomes 0. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException, so nothing is logged to Firebase.
            int level = Integer.parseInt(trackEvent.getParam("level", "0"));

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle eventValue = new Bundle();
            // The level goes into the Bundle as a string: "07" parses to 7 and is sent as "7".
            eventValue.putString(FirebaseAnalytics.Param.LEVEL, "" + level);

            R2Logger.i("Event Params(Bundle) => " + eventValue);

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, eventValue);
        }
    }

    @Override
    public void trackPurchase(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("FirebaseTrackingApi.trackPurchase(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("purchase event => " + trackEvent.toString());

            // The whole event goes through trackCustomEvent, so its name becomes the Firebase
            // event name. trackPay calls this with an event named after the product.
            trackCustomEvent(context, trackEvent);
        }
    }

    @Override
    public void trackFirstCharge(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("FirebaseTrackingApi.trackFirstCharge(...) called");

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
        R2Logger.i("FirebaseTrackingApi.trackPay(...) called");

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
            // the error below is logged.
            JSONObject pay_event_config_json_obj = this.event_config_json_obj.optJSONObject("pay");

            JSONObject product_json_obj = null;

            if(pay_event_config_json_obj != null)
            {
                product_json_obj = pay_event_config_json_obj.optJSONObject(productId);
            }

            if(product_json_obj != null)
            {
                // Defaults: the name falls back to the product id, revenue to "0" and currency to
                // "USD".
                String productName = product_json_obj.optString("name", productId);
                String revenue = product_json_obj.optString("revenue", "0");
                String currencyType = product_json_obj.optString("currency", "USD");

                R2Logger.i("Firebase Track Pay(Revenue) => [ productId = " + productId + ", revenue = " + revenue + ", currency = " + currencyType + " ]");

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                // If revenue is not a number, Double.parseDouble throws while this Bundle is being
                // filled, before PURCHASE is logged.
                Bundle eventValue = new Bundle();
                eventValue.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
                eventValue.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
                // Price goes into the bundle as a number, parsed from the configured string, e.g.
                // "4.99" is sent as 4.99.
                eventValue.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(revenue));
                eventValue.putString(FirebaseAnalytics.Param.CURRENCY, currencyType);

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, eventValue);

                // A second event, built from productName for both constructor arguments, then goes
                // through trackPurchase and trackCustomEvent, so one pay call logs two Firebase
                // events.
                TrackEvent purchase_event = new TrackEvent(productName, productName);
                this.trackPurchase(context, purchase_event);
            }
            else
            {
                R2Logger.e("failed to Track Pay(Revenue),cannot find the product configuration");
            }
        }
    }

    @Override
    public void trackRoleCreated(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("FirebaseTrackingApi.trackRoleCreated(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Role Created Event => " + trackEvent.toString());

            String eventName = trackEvent.getName();

            // An unnamed role event is sent as "create_role", and the caller's event object keeps
            // that name.
            if(TextUtils.isEmpty(eventName))
            {
                trackEvent.setName("create_role");
            }

            trackCustomEvent(context, trackEvent);
        }
    }

    @Override
    public void trackCustomEvent(Context context, final TrackEvent trackEvent)
    {
        R2Logger.i("FirebaseTrackingApi.trackCustomEvent(...) called");

        if(trackEvent != null)
        {
            R2Logger.i("Game Custom Event => " + trackEvent.toString());

            String event_name = trackEvent.getName();
            // TrackEvent converts its own params to a Bundle; the values are logged as they come
            // back.
            Bundle eventValue = trackEvent.getParamsAsBundle();

            R2Logger.i("Custom Event Name => " + event_name);
            R2Logger.i("Custom Event Params(Bundle) => " + eventValue);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event_name, eventValue);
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
        // Returns true only when the tracking config has at least one key. Nothing in this class
        // needs to be initialised for it to be true.
        return this.tracking_config_json_obj != null && this.tracking_config_json_obj.length() > 0;
    }
}
