/*
 * Tests R2AJ against the Adjust library. Init must build the expected AdjustConfig, purchases and
 * events must reach Adjust, install referrers must be passed on, and the adid must go with server
 * requests as ajUid. A second test checks that the device activation helper reports Adjust's
 * activation to the game server once Adjust has an adid. Adjust's state is static, so the @After
 * hook clears its config, adid and recorded events after every test.
 */
package com.evrania.sdk.aj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.common.utils.DeviceActivationHelper;
import com.evrania.sdk.common.utils.PreferencesHelper;
import com.evrania.sdk.entity.R2ServerRequestEntity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class R2AJTest {

    /**
     * The rule supplies the game server whose received() list of request paths the activation test
     * counts.
     */
    @Rule
    public GameServerRule rule = new GameServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Adjust keeps its state for the process: leave it unstarted for the other tests. */
    @After
    public void stopAdjust() {
        // Clearing config and adid returns Adjust to its unstarted state. The first test depends
        // on this when it expects no adid before init.
        ReflectionHelpers.setStaticField(Adjust.class, "config", null);
        ReflectionHelpers.setStaticField(Adjust.class, "adid", null);
        Adjust.getEvents().clear();
    }

    @Test
    public void initTracksPurchasesAndTheAdidGoesWithRequests() {
        R2AJ aj = R2AJ.getInstance();
        assertTrue(R2AJ.isAdjustUsed());
        // Adjust has no adid until it is started.
        assertTrue(TextUtils.isEmpty(aj.getAdid()));

        // The mode "sandbox" is expected to select the sandbox environment and verbose logging, as
        // the three assertions below check.
        aj.init(app, "app-token-1", "sandbox");
        AdjustConfig config = Adjust.getConfig();
        assertEquals("app-token-1", config.getAppToken());
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.getEnvironment());
        assertEquals(LogLevel.VERBOSE, config.getLogLevel());

        aj.trackInAppPurchase("purchase-token", 4.99, "USD", "cno-9", new HashMap<>(Collections.singletonMap("uid", "u42")));
        // An empty order id is expected to leave the event's order id unset:
        // events.get(1).getOrderId() must be null.
        aj.trackInAppPurchase("purchase-token", 0.99, "USD", "", null);
        aj.trackEvent(new AdjustEvent("tutorial-token"));
        List<AdjustEvent> events = Adjust.getEvents();
        assertEquals(3, events.size());
        assertEquals("purchase-token", events.get(0).getEventToken());
        assertEquals(4.99, events.get(0).getRevenue(), 0);
        assertEquals("USD", events.get(0).getCurrency());
        assertEquals("cno-9", events.get(0).getOrderId());
        assertEquals(Collections.singletonMap("uid", "u42"), events.get(0).getCallbackParameters());
        assertNull(events.get(1).getOrderId());
        assertEquals("tutorial-token", events.get(2).getEventToken());

        aj.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=r2"));
        assertEquals("utm_source=r2", Adjust.getReferrers().get(Adjust.getReferrers().size() - 1));

        String adid = aj.getAdid();
        assertNotNull(adid);
        String post = new R2ServerRequestEntity(app, "enplatTrack", "active").toRequestPostParameters();
        assertTrue(post, ("&" + post).contains("&ajUid=" + adid + "&"));
    }

    @Test
    public void adjustDeviceActivationReachesTheServerOnceAdjustHasAnAdid() throws Exception {
        // Clearing the static instance makes the next getInstance build a new helper, so no
        // activation state from an earlier test carries over.
        ReflectionHelpers.setStaticField(DeviceActivationHelper.class, "instance", null);
        // Any mode but "sandbox" is production.
        R2AJ.getInstance().init(app, "app-token-1", null);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.getConfig().getEnvironment());

        DeviceActivationHelper.getInstance().sendActivationFlagToSdkServerIfHasNotYet(app);
        // After the device activation the helper asks Adjust for its adid every 10 s, on a looper of its own.
        long end = System.currentTimeMillis() + 15000;
        // The loop stops once the adid saved in preferences equals Adjust's adid. Each pass moves
        // the shadow clock 10 s so the next scheduled poll falls due. The 50 ms sleep lets the
        // helper's own looper thread run, and the real 15 s limit keeps a broken poll from hanging
        // the test.
        while (!Adjust.getAdid().equals(PreferencesHelper.getAdjustUid(app))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            Thread.sleep(50);
        }
        // Exactly one adjustActive request must arrive, so the activation is sent once and not
        // again on every poll.
        assertEquals(1, Collections.frequency(rule.server().received(), "enplatTrack/adjustActive"));
    }
}
