/*
 * Checks in one Robolectric test that R2AF passes init, event and purchase tracking, the customer
 * user id and install referrers on to the AppsFlyerLib singleton. It also checks that the UID it
 * reads back stays the same between calls and is sent as afUid in a server request's parameters.
 * The steps run in order because each assertion reads what the earlier calls left in the library.
 */
package com.evrania.sdk.af;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.evrania.sdk.entity.R2ServerRequestEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class R2AFTest {

    @Test
    public void callsReachAppsFlyerByItsOlderNamesAndTheUidGoesWithRequests() {
        Application app = RuntimeEnvironment.getApplication();
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        // The library instance lives for the whole process, so events logged by earlier tests
        // would otherwise be in the list compared below.
        lib.getEvents().clear();
        R2AF af = R2AF.getInstance();

        af.init(app, "dev-key-1");
        assertEquals("dev-key-1", lib.getDevKey());
        assertNotNull(lib.getConversionListener());
        assertTrue(lib.isStarted());

        af.trackEvent(app, "tutorial_done", Collections.<String, Object>singletonMap("step", 3));
        // Product id and revenue go under af_content_id and af_revenue, and the extra values are
        // merged in. A null currency is expected to become USD, as the second line of the expected
        // list shows.
        af.trackInAppPurchase(app, "gem_60", 0.99, null, Collections.<String, Object>singletonMap("server", "s1"));
        af.trackInAppPurchase(app, "gem_300", 4.99, "EUR", null);
        af.trackLevelAchieved(app, 7, 120.5, null);
        List<String> events = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent e : lib.getEvents()) {
            // The TreeMap sorts the keys, so each line's text does not depend on the iteration
            // order of the event's value map.
            events.add(e.name + " " + new TreeMap<String, Object>(e.values));
        }
        assertEquals(Arrays.asList(
                "tutorial_done {step=3}",
                "af_purchase {af_content_id=gem_60, af_currency=USD, af_revenue=0.99, server=s1}",
                "af_purchase {af_content_id=gem_300, af_currency=EUR, af_revenue=4.99}",
                "af_level_achieved {af_level=7, af_score=120.5}"), events);

        af.setCustomerUserId("u42");
        assertEquals("u42", lib.getCustomerUserId());

        // An INSTALL_REFERRER broadcast with a referrer extra is expected to reach the library as
        // its newest referrer.
        af.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=r2"));
        assertEquals("utm_source=r2", lib.getReferrers().get(lib.getReferrers().size() - 1));

        String uid = af.getAppsFlyerUID(app);
        assertFalse(uid.isEmpty());
        // Reading the UID a second time must give the same value, so it is kept and not made anew
        // on each call.
        assertEquals(uid, af.getAppsFlyerUID(app));
        String post = new R2ServerRequestEntity(app, "enplatTrack", "active").toRequestPostParameters();
        // The leading "&" lets the match work when afUid is the first parameter. The trailing "&"
        // stops a longer value from matching. The post string is the assertion message, so a
        // failure shows what was sent.
        assertTrue(post, ("&" + post).contains("&afUid=" + uid + "&"));
    }
}
