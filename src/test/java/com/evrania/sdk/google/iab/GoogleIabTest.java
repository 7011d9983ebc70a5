/*
 * Runs the SDK's Google Play billing flow end to end against GameServer and the PaidPlayStore
 * billing library: placing the order, the purchase screen, consuming, sending the pay result,
 * tracking, and resending stored results. The SDK's worker threads talk to the server while the
 * test thread idles the main looper. So await polls until a condition holds, and settle idles for
 * a fixed time to show that something did not happen. setUp resets the store, the AppsFlyer events
 * and the order, resubmit and track singletons, and pay wraps R2SDK.googlePay and opens the
 * purchase screen the SDK starts.
 */
package com.evrania.sdk.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PaidPlayStore;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.entity.R2PlaceOrder;
import com.evrania.sdk.network.NetworkService;
import com.evrania.sdk.track.R2TrackApi;
import com.evrania.stub.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GoogleIabTest {

    @Rule
    public GameServerRule rule = new GameServerRule();

    private Application app;
    private GameServer server;

    /** Records what the SDK reports to the game. */
    static class Recorder<T> implements GoogleIabCallback<T> {
        /**
         * A synchronized list and volatile fields are used because callbacks can run on worker
         * threads while the test thread reads them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        volatile T result;
        volatile GoogleIabError error;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls.add("success");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onError(GoogleIabError error) {
            this.error = error;
            calls.add("error " + error.getCode());
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = rule.server();
        PaidPlayStore.reset();
        // Singletons of the process; each test is a new process.
        ReflectionHelpers.setStaticField(GoogleIabOrdersHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(IabResubmitOrderHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(R2TrackApi.class, "instance", null);
        AppsFlyerLib.getInstance().getEvents().clear();
    }

    @After
    public void tearDown() {
        PaidPlayStore.reset();
    }

    /** Runs the main looper until the condition holds (worker threads talk to the server meanwhile). */
    private static <T> T await(Callable<T> found) throws Exception {
        // Each wait is capped at 60 s of real time, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.call();
            // Null or Boolean.FALSE means not yet, and any other value is returned. This lets a
            // caller wait for a boolean or for an object such as an Intent.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the main looper and worker threads run for a while, for things that must not happen. */
    private static void settle() throws Exception {
        // 25 rounds of idling and 20 ms sleeps give the threads about half a second, long enough
        // for a request that should not be sent to show up.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The game pays through R2SDK.googlePay; the purchase screen it opens is run. */
    private Recorder<GoogleIabResult> pay(String productId) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final Recorder<GoogleIabResult> cb = new Recorder<>();
        R2SDK.googlePay(game, productId, "s1", "u1", "r1", "m1", "", cb);
        // The SDK either starts GoogleIabAct or answers the callback directly, as when the server
        // refuses the order. In the second case an empty Intent with no component is returned so
        // that await gets a non-null value.
        Intent screen = await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null || !cb.calls.isEmpty() ? (next == null ? new Intent() : next) : null;
        });
        if (screen.getComponent() != null) {
            assertEquals(GoogleIabAct.class.getName(), screen.getComponent().getClassName());
            // Setting up the activity starts the purchase, and its outcome reaches cb through the
            // worker threads.
            Robolectric.buildActivity(GoogleIabAct.class, screen).setup();
        }
        await(() -> !cb.calls.isEmpty());
        return cb;
    }

    private List<Purchase> owned() {
        // A separate client reads what the store still owns, so a consumed purchase is missing
        // from the list.
        BillingClient client = BillingClient.newBuilder(app).setListener((r, p) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void payOnTheUnpaidStoreEndsAsCancel() throws Exception {
        // The store is not set to paid, so the order is placed but the purchase ends as a cancel
        // and no pay result is sent.
        Recorder<GoogleIabResult> cb = pay("gem_60");

        settle();
        assertEquals(Arrays.asList("cancel"), cb.calls);
        assertTrue(server.received().contains("enplatPay/order"));
        assertFalse(server.received().contains("enplatPay/notify"));
    }

    @Test
    public void paidPurchaseIsConsumedSentAndReported() throws Exception {
        PaidPlayStore.setPaid();

        Recorder<GoogleIabResult> cb = pay("gem_60");

        settle();
        assertEquals(Arrays.asList("success"), cb.calls);
        GoogleIabResult result = cb.result;
        assertEquals("gem_60", result.mSku);
        assertFalse(result.mToken.isEmpty());
        assertFalse(result.getSignature().isEmpty());
        String cno = new JSONObject(result.getOriginalJson()).getString("obfuscatedProfileId");
        assertTrue(server.isPaid(cno));
        // After success the purchase must be consumed, and the stored pay result must be deleted
        // once the server has answered.
        assertTrue(owned().isEmpty());
        assertTrue(new PayResultDbHelper(app).getAllPayResults().isEmpty());
        List<String> tracked = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent event : AppsFlyerLib.getInstance().getEvents()) {
            tracked.add(event.name);
        }
        // Tracking order for a first paid purchase: first_charge, then af_purchase, then the
        // product's own event.
        assertEquals(Arrays.asList("first_charge", "af_purchase", "gems_60"), tracked);
    }

    @Test
    public void orderRefusedByTheServerIsAnError() throws Exception {
        PaidPlayStore.setPaid();

        // An empty product id makes the server refuse the order with MISSING_PARAM, so the error
        // comes back before any purchase screen is started.
        Recorder<GoogleIabResult> cb = pay("");

        assertEquals(Arrays.asList("error " + GameServer.MISSING_PARAM), cb.calls);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payResultTheServerDoesNotConfirmIsAnError() throws Exception {
        PaidPlayStore.setPaid();
        Recorder<GoogleIabResult> cb = new Recorder<>();

        // An order the server never placed: it answers the pay result with an error code.
        GoogleIabAct.start(app, "u1", "gem_60", "no-such-cno", cb);
        Robolectric.buildActivity(GoogleIabAct.class, shadowOf(app).getNextStartedActivity()).setup();

        await(() -> !cb.calls.isEmpty());
        // The server's refusal must reach the game as error -12.
        assertEquals(Arrays.asList("error -12"), cb.calls);
        // Three tries; the resend thread that starts then may already have sent a fourth.
        assertTrue(Collections.frequency(server.received(), "enplatPay/notify") >= 3);
    }

    @Test
    public void productsComeFromTheStoreAndAnEmptyAnswerIsAnError() throws Exception {
        Recorder<HashMap<String, GoogleIabProduct>> cb = new Recorder<>();
        // The unknown id is left out of the result. gem_300's 4990000 micros is 4.99.
        R2SDK.getGoogleIabProducts(app, new ArrayList<>(Arrays.asList("gem_60", "gem_300", "unknown")), cb);
        await(() -> !cb.calls.isEmpty());
        assertEquals(Arrays.asList("success"), cb.calls);
        assertEquals(2, cb.result.size());
        assertEquals("$0.99", cb.result.get("gem_60").getPrice());
        assertEquals(4990000L, cb.result.get("gem_300").getPriceAmountMicros());

        Recorder<HashMap<String, GoogleIabProduct>> none = new Recorder<>();
        R2SDK.getGoogleIabProducts(app, new ArrayList<>(Arrays.asList("unknown")), none);
        await(() -> !none.calls.isEmpty());
        // A query in which no product is known must give error 0, not an empty success.
        assertEquals(Arrays.asList("error 0"), none.calls);
    }

    @Test
    public void preRegistrationBonusIsReportedAndConsumedOnlyWhenOwned() throws Exception {
        // While the bonus product is not owned, nothing must be reported to gameBooking.
        R2SDK.googlePreRegistrationBonus(app, "u1", "r1", "s1", "prereg_bonus", "extra");
        settle();
        assertFalse(server.received().contains("enplatPay/gameBooking"));

        PaidPlayStore.own(app.getPackageName(), "prereg_bonus");
        R2SDK.googlePreRegistrationBonus(app, "u1", "r1", "s1", "prereg_bonus", "extra");

        // The wait ends once the bonus has been consumed, and the server must then have received
        // exactly one gameBooking request.
        await(() -> owned().isEmpty());
        assertEquals(1, Collections.frequency(server.received(), "enplatPay/gameBooking"));
    }

    @Test
    public void initResendsAStoredPayResultAndDeletesItOnceAnswered() throws Exception {
        // A real order is placed first so the server knows the cno. The pay result is then stored,
        // as if it had never been sent.
        String reply = NetworkService.sendRequest(new R2PlaceOrder(app, "gem_60", "u1", "s1", "m1", "r1", ""));
        String cno = new JSONObject(reply).getJSONObject("data").getString("cno");
        Purchase purchase = PaidPlayStore.own(app.getPackageName(), "gem_60");
        PayResultDbHelper db = new PayResultDbHelper(app);
        db.insertNewPayResult(new R2PayResult(app, "gem_60", "u1", "7001", cno, purchase.getOrderId(),
                purchase.getOriginalJson(), purchase.getSignature(), "", "n"));

        // initApp starts the resend, which sends the stored row and deletes it once the server
        // answers.
        R2SDK.initApp(app);

        await(() -> db.getAllPayResults().isEmpty());
        assertTrue(server.isPaid(cno));
    }

    @Test
    public void aFailedDatabaseReadDoesNotStopLaterResends() throws Exception {
        PayResultDbHelper db = new PayResultDbHelper(app);
        // The table is gone, so the resend thread's read throws.
        db.getWritableDatabase().execSQL("drop table r2_iabs_results");
        R2SDK.initApp(app);
        // The wait ends when no thread of a class nested in GoogleIabOrdersHandler is still
        // running, meaning the resend thread has stopped after its failed read.
        await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getEnclosingClass() == GoogleIabOrdersHandler.class) {
                    return false;
                }
            }
            return true;
        });
        // onCreate builds the table again so the second resend can read the row stored next.
        db.onCreate(db.getWritableDatabase());
        String reply = NetworkService.sendRequest(new R2PlaceOrder(app, "gem_60", "u1", "s1", "m1", "r1", ""));
        String cno = new JSONObject(reply).getJSONObject("data").getString("cno");
        Purchase purchase = PaidPlayStore.own(app.getPackageName(), "gem_60");
        db.insertNewPayResult(new R2PayResult(app, "gem_60", "u1", "7001", cno, purchase.getOrderId(),
                purchase.getOriginalJson(), purchase.getSignature(), "", "n"));

        // A second initApp must start the resend again even though the first one failed.
        R2SDK.initApp(app);

        await(() -> db.getAllPayResults().isEmpty());
        assertTrue(server.isPaid(cno));
    }
}
