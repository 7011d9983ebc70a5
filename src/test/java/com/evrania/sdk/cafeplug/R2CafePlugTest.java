/*
 * Checks that R2CafePlug gives Glink its client id, secret and cafe id on init, opens the home
 * once per startHome call, and syncs the game user id. Glink's counters are static, so the home
 * count is read before the calls and must grow by exactly one.
 */
package com.evrania.sdk.cafeplug;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.naver.glink.android.sdk.Glink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class R2CafePlugTest {

    @Test
    public void initStartHomeAndSyncReachGlink() {
        Application app = RuntimeEnvironment.getApplication();
        R2CafePlug cafe = R2CafePlug.getInstance();
        int opened = Glink.getHomeOpened();

        cafe.init(app, "client-1", "secret-1", 2901);
        cafe.startHome(app);
        cafe.syncGameUserId(app, "u42");

        assertEquals("client-1", Glink.getClientId());
        assertEquals("secret-1", Glink.getClientSecret());
        assertEquals(2901, Glink.getCafeId());
        assertEquals(opened + 1, Glink.getHomeOpened());
        assertEquals("u42", Glink.getGameUserId());
    }
}
