/*
 * Tests the web activity started by R2SDK.vietnamPay. openPayPage initialises the SDK, calls
 * vietnamPay from a plain activity and builds R2WebActivity from the intent that was started. The
 * tests drive the WebView through its Robolectric shadow. Firing onPageFinished makes the activity
 * inject the order as a getSDKUserInfo JavaScript call. Methods of the object registered as
 * "rtsdkobj" are invoked by reflection, as the page would call them, to close the activity or hide
 * its title.
 */
package com.evrania.sdk.tpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.R2OrderInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class R2WebActivityTest {

    @Rule
    public GameServerRule server = new GameServerRule();

    @Test
    public void vietnamPayHandsThePageTheOrderAndThePageClosesIt() throws Exception {
        // The page is served from the rule's server, and the activity is expected to load exactly
        // this url.
        String url = server.server().baseUrl() + "/terms/7001";
        R2WebActivity act = openPayPage(url);
        WebView wv = act.findViewById(ResourceIdUtil.getId(act, "webView"));
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());

        // Robolectric does not run page loads, so onPageFinished is called by hand to trigger the
        // injection.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:getSDKUserInfo({") && js.endsWith("})"));
        // Removing the "javascript:getSDKUserInfo(" prefix and the closing parenthesis leaves only
        // the JSON object.
        JSONObject info = new JSONObject(js.substring("javascript:getSDKUserInfo(".length(), js.length() - 1));
        // The values follow the R2OrderInfo constructor in order: u1, s1, r1, gem100, Hero and 12
        // become userId, serverId, roleId, product_id, roleName and roleLevel.
        assertEquals("u1 s1 r1 gem100 Hero 12", info.getString("userId") + " " + info.getString("serverId") + " "
                + info.getString("roleId") + " " + info.getString("product_id") + " " + info.getString("roleName")
                + " " + info.getString("roleLevel"));

        // The page calls rtsdkobj.handleSDKViewClose().
        bridgeMethod(wv, "handleSDKViewClose").invoke(shadowOf(wv).getJavascriptInterface("rtsdkobj"));
        // Calling handleSDKViewClose finishes the activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void thePageHidesTheTitleFromItsOwnThread() throws Exception {
        R2WebActivity act = openPayPage(server.server().baseUrl() + "/terms/7001");
        // Runs the work queued during setup so it is done before the bridge is called.
        shadowOf(Looper.getMainLooper()).idle();
        WebView wv = act.findViewById(ResourceIdUtil.getId(act, "webView"));
        final Object bridge = shadowOf(wv).getJavascriptInterface("rtsdkobj");
        final Method hide = bridgeMethod(wv, "handleSDKNavHide");
        // An assertion failing on another thread would not fail the test, so the thread stores
        // anything it throws here for the main thread to check.
        final Throwable[] thrown = new Throwable[1];
        // A device calls the page's interface on its JavaBridge thread, not the main one.
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hide.invoke(bridge);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        }, "JavaBridge");
        page.start();
        // After the join, idling the looper runs whatever the bridge posted to the main thread,
        // and only then is the title checked.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertEquals(View.GONE, act.findViewById(ResourceIdUtil.getId(act, "r2game_title")).getVisibility());
    }

    private static Method bridgeMethod(WebView wv, String name) throws Exception {
        // getMethod finds public methods only. setAccessible lets reflection call such a method
        // even when the bridge's own class is not public.
        Method method = shadowOf(wv).getJavascriptInterface("rtsdkobj").getClass().getMethod(name);
        method.setAccessible(true);
        return method;
    }

    private R2WebActivity openPayPage(String url) {
        Application app = RuntimeEnvironment.getApplication();
        R2SDK.initApp(app);
        Activity game = Robolectric.setupActivity(Activity.class);
        // The callback does nothing, because these tests check only the page and the activity.
        R2SDK.vietnamPay(game, url, new R2OrderInfo("u1", "s1", "r1", "gem100", "Hero", "12"), new R2Callback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(R2Error error) {
            }
        });
        // The started intent carries the url and the order, and building the activity from it runs
        // create and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(R2WebActivity.class, intent).setup().get();
    }
}
