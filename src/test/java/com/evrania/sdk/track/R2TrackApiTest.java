/*
 * Tests how R2TrackApi sends each tracking call to the AppsFlyer and Firebase Analytics trackers,
 * whose logged events are read back through getEvents. Every test clears the singleton's static
 * instance so that the tracker list is rebuilt from config. The first test uses the configs
 * packaged with the app. The others use withConfig, a context whose AssetManager reads a temporary
 * zip holding the tracking and event configs. Events are printed as "name params" with sorted
 * keys, so lists compare exactly. The tests cover name and parameter mapping, a deactivated
 * platform, pay pricing from the event config, and rebuilding after a tracker throws.
 */
package com.evrania.sdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class R2TrackApiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private AppsFlyerLib appsFlyer;
    private FirebaseAnalytics firebase;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // R2TrackApi keeps its trackers for the process; each test starts from the config again.
        ReflectionHelpers.setStaticField(R2TrackApi.class, "instance", null);
        appsFlyer = AppsFlyerLib.getInstance();
        // The AppsFlyerLib and FirebaseAnalytics instances outlive a test, so their event lists
        // are cleared to keep counts from spilling over.
        appsFlyer.getEvents().clear();
        firebase = FirebaseAnalytics.getInstance(app);
        firebase.getEvents().clear();
    }

    @Test
    public void eachCallReachesBothTrackersAsTheShippedConfigSays() {
        R2TrackApi track = R2TrackApi.getInstance();
        // Initialising starts AppsFlyer with the dev key given in the packaged config.
        track.init(app, null);
        assertEquals("YOUR_AF_DEV_KEY", appsFlyer.getDevKey());
        assertTrue(appsFlyer.isStarted());

        track.trackRegister(app, event(TrackEvent.EVENT_KEY_REGISTRATION_TYPE, "email"));
        track.trackLogin(app, event(TrackEvent.EVENT_KEY_LOGIN_TYPE, "guest"));
        track.trackLevelUp(app, event(TrackEvent.EVENT_KEY_LEVEL, "12"));
        track.trackRoleCreated(app, event(TrackEvent.EVENT_KEY_ROLE_NAME, "knight"));
        TrackEvent custom = new TrackEvent("boss", "boss_killed");
        custom.setParam("boss", "dragon");
        track.trackCustomEvent(app, custom);
        TrackEvent pay = event(TrackEvent.EVENT_KEY_PRODUCT_ID, "gem_300");
        pay.setParam(TrackEvent.EVENT_KEY_ORDER_ID, "cno-1");
        track.trackPay(app, pay);
        // A first charge with no parameters is still sent, because the packaged event config has
        // an entry for it.
        track.trackFirstCharge(app, new TrackEvent());

        // Seven calls give eight events per tracker, because trackPay sends a purchase event plus
        // one named after the product's configured name, gems_300. Revenue 4.99 and USD come from
        // that config, and the order id also becomes the AppsFlyer receipt id.
        assertEquals(Arrays.asList(
                "af_complete_registration {af_registration_method=email}",
                "af_login null",
                "af_level_achieved {af_level=12}",
                "create_role {role_name=knight}",
                "boss_killed {boss=dragon}",
                "af_purchase {af_content=gems_300, af_content_id=gem_300, af_currency=USD, af_quantity=1,"
                        + " af_receipt_id=cno-1, af_revenue=4.99, order_id=cno-1}",
                "gems_300 {}",
                "first_charge {}"), appsFlyerEvents());
        // Firebase gets its own event names and parameter keys, for example sign_up with method
        // for a registration, and login has a method where AppsFlyer had no values at all.
        assertEquals(Arrays.asList(
                "sign_up {method=email}",
                "login {method=guest}",
                "level_up {level=12}",
                "create_role {role_name=knight}",
                "boss_killed {boss=dragon}",
                "purchase {currency=USD, item_id=gem_300, item_name=gems_300, price=4.99}",
                "gems_300 {}",
                "first_charge {}"), firebaseEvents());

        // The lifecycle calls reach the trackers, which send nothing for them.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> exitResults = new ArrayList<>();
        track.onResume(act, new TrackEvent());
        track.onPause(act, new TrackEvent());
        track.logout(app, new TrackEvent());
        track.exit(act, new TrackEvent(), new R2Callback<String>() {
            public void onSuccess(String result) { exitResults.add(result); }
            public void onError(R2Error error) { exitResults.add("error"); }
            public void onCancel() { exitResults.add("cancel"); }
        });
        // Still eight events each: the lifecycle calls, logout and exit added none.
        assertEquals(8, appsFlyer.getEvents().size());
        assertEquals(8, firebase.getEvents().size());
        // exit did not call any method of its callback.
        assertTrue(exitResults.isEmpty());
    }

    @Test
    public void anInactivePlatformIsNotCreated() throws Exception {
        // Firebase is marked inactive, so only the AppsFlyer tracker is built, from the class
        // named in api_class.
        Context ctx = withConfig("{\"appsflyer\":{\"activated\":true,\"api_class\":\"appsflyer.AppsflyerTrackingApi\"},"
                + "\"firebase\":{\"activated\":false,\"api_class\":\"firebase.FirebaseTrackingApi\"}}", "{}");

        R2TrackApi.getInstance().trackLogin(ctx, new TrackEvent());

        assertEquals(Arrays.asList("af_login null"), appsFlyerEvents());
        assertTrue(firebase.getEvents().isEmpty());
    }

    @Test
    public void payIsPricedFromItsEntryOnlyAndFallsBackToTheProductId() throws Exception {
        Context ctx = withConfig("{\"appsflyer\":{\"activated\":true,\"api_class\":\"appsflyer.AppsflyerTrackingApi\"},"
                + "\"firebase\":{\"activated\":true,\"api_class\":\"firebase.FirebaseTrackingApi\"}}",
                "{\"pay\":{\"gem_a\":{\"revenue\":\"1.99\"}}}");
        R2TrackApi track = R2TrackApi.getInstance();

        // No entry for this product, and no first_charge entry: nothing is sent.
        track.trackPay(ctx, event(TrackEvent.EVENT_KEY_PRODUCT_ID, "gem_unknown"));
        track.trackFirstCharge(ctx, new TrackEvent());
        assertTrue(appsFlyer.getEvents().isEmpty());
        assertTrue(firebase.getEvents().isEmpty());

        // An entry without name and currency: the product id names it, USD prices it.
        track.trackPay(ctx, event(TrackEvent.EVENT_KEY_PRODUCT_ID, "gem_a"));
        assertEquals(Arrays.asList(
                "af_purchase {af_content=gem_a, af_content_id=gem_a, af_currency=USD, af_quantity=1, af_revenue=1.99}",
                "gem_a {}"), appsFlyerEvents());
        assertEquals(Arrays.asList(
                "purchase {currency=USD, item_id=gem_a, item_name=gem_a, price=1.99}",
                "gem_a {}"), firebaseEvents());
        // The price is stored as a double in the Bundle, which the printed map cannot show, so it
        // is checked separately.
        assertEquals(1.99, firebase.getEvents().get(0).params.getDouble(FirebaseAnalytics.Param.PRICE), 0);
    }

    @Test
    public void aTrackerWhoseCheckThrowsIsBuiltAgainFromTheConfig() {
        R2TrackApi track = R2TrackApi.getInstance();
        // Every method of the proxy throws, so whatever R2TrackApi calls on it first fails.
        TrackApiInterface broken = (TrackApiInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TrackApiInterface.class}, (proxy, method, args) -> {
                    throw new IllegalStateException("broken");
                });
        // The tracker list is replaced by just the broken proxy; both real trackers still get the
        // login, which shows that the list was rebuilt from config.
        ReflectionHelpers.setField(track, "apis", new ArrayList<>(Arrays.asList(broken)));

        track.trackLogin(app, event(TrackEvent.EVENT_KEY_LOGIN_TYPE, "guest"));

        assertEquals(Arrays.asList("af_login null"), appsFlyerEvents());
        assertEquals(Arrays.asList("login {method=guest}"), firebaseEvents());
    }

    private static TrackEvent event(String key, String value) {
        TrackEvent event = new TrackEvent();
        event.setParam(key, value);
        return event;
    }

    /** A context whose assets hold the given tracking and event configs. */
    private Context withConfig(String trackingConfig, String eventConfig) throws Exception {
        // Entries go under assets/ as in an APK, so an AssetManager given this file finds them by
        // name.
        File apk = tmp.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/r2sdk_tracking_config_data"));
            zip.write(trackingConfig.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("assets/r2sdk_event_config_data"));
            zip.write(eventConfig.getBytes("UTF-8"));
        }
        // The constructor and addAssetPath are not part of the public API, so both are reached by
        // reflection.
        final AssetManager assets = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        // Only getAssets is overridden; every other call goes to the application.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private List<String> appsFlyerEvents() {
        List<String> out = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent e : appsFlyer.getEvents()) {
            // AppsFlyer events without values print "null", and the TreeMap sorts the keys of the
            // others.
            out.add(e.name + " " + (e.values == null ? "null" : new TreeMap<String, Object>(e.values)));
        }
        return out;
    }

    private List<String> firebaseEvents() {
        List<String> out = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : firebase.getEvents()) {
            Map<String, Object> params = new TreeMap<>();
            Bundle b = e.params;
            // Copies the Bundle into a TreeMap so the parameters print in key order.
            for (String key : b.keySet()) {
                params.put(key, b.get(key));
            }
            out.add(e.name + " " + params);
        }
        return out;
    }
}
