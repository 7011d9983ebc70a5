/*
 * Tests the pay screen started by R2SDK.startTppPaySA. pay starts the flow, checks that TppAct was
 * launched and builds it. It then pumps the main looper until the order call to the rule's server
 * has loaded a pay page or produced a callback result. pageAnswers plays the page's reply by
 * passing shouldOverrideUrlLoading a callback url that carries code, msg and data. The callback
 * records every outcome as a string in one list, which may hold results from several screens in
 * one test.
 */
package com.evrania.sdk.tpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.R2Error;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TppActTest {

    @Rule
    public GameServerRule server = new GameServerRule();

    private final List<String> results = new ArrayList<>();

    /**
     * Outcomes are recorded as "success data", "cancel" or "error code desc", so one list
     * comparison checks both order and content.
     */
    private final R2Callback<String> callback = new R2Callback<String>() {
        @Override
        public void onSuccess(String data) {
            results.add("success " + data);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onError(R2Error error) {
            results.add("error " + error.getCode() + " " + error.getDesc());
        }
    };

    /** Pays through R2SDK.startTppPaySA, and runs the pay screen it starts. */
    private TppAct pay(String payChannel) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        R2SDK.startTppPaySA(app, "u1", "gem100", "100 Gems", "r1", "s1", "extra", "g-1", "VN", payChannel, callback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TppAct.class.getName(), intent.getComponent().getClassName());
        TppAct act = Robolectric.buildActivity(TppAct.class, intent).setup().get();
        // The wait ends when a result arrives, when the container has no WebView, or when a url
        // has loaded. The null check also guards the shadowOf call, and the deadline is 10 seconds
        // with 10 ms sleeps.
        for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && webView(act) != null
                && shadowOf(webView(act)).getLastLoadedUrl() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer to the order");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return act;
    }

    private static WebView webView(TppAct act) {
        LinearLayout box = act.findViewById(ResourceIdUtil.getId(act, "rt_tpp_wv_container"));
        // The WebView is added to the container at runtime as its first child; an empty container
        // gives null.
        return box.getChildCount() == 0 ? null : (WebView) box.getChildAt(0);
    }

    /** The page answers as the server's pay page does: it navigates to the SDK's callback url. */
    private static void pageAnswers(TppAct act, String query) {
        WebView wv = webView(act);
        // A true result means the client took the url itself instead of letting the WebView
        // navigate to it.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "rtandroidsdk://jstosdk/?" + query));
    }

    @Test
    public void theOrderIsPlacedAndThePagesCodeZeroGivesItsData() throws Exception {
        TppAct act = pay("web");

        String url = shadowOf(webView(act)).getLastLoadedUrl();
        // The loaded page is the server's pay page, carrying the order number as cno.
        assertTrue(url, url.startsWith(server.server().baseUrl() + "/paypage?cno="));
        assertTrue(server.server().received().contains("enplatPay/sdkStoreOrder"));
        assertEquals("100 Gems", act.titleTv.getText().toString());
        // The data echoes the order number; 4 is the length of "cno=", so the substring starts
        // just after it.
        pageAnswers(act, "code=0&msg=paid&data=" + url.substring(url.indexOf("cno=") + 4));

        assertEquals("success " + url.substring(url.indexOf("cno=") + 4), results.get(0));
        assertTrue(act.isFinishing());
    }

    @Test
    public void thePagesOtherCodesAndBackGiveCancelOrError() throws Exception {
        // Code 1 gives a cancel, and code 2 gives an error with code 2 and the decoded message
        // "card declined". Each pay call places a new order on a new screen.
        pageAnswers(pay("web"), "code=1&msg=cancelled");
        pageAnswers(pay("web"), "code=2&msg=card%20declined");
        TppAct act = pay("web");
        // Pressing back on the third screen adds a third cancel.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(List.of("cancel", "error 2 card declined", "cancel"), results);
        assertTrue(act.isFinishing());
    }

    @Test
    public void aServerErrorGivesOnError() throws Exception {
        // With no pay channel the server answers 404, which reaches onError, and the screen
        // finishes without loading a page.
        TppAct act = pay(null);

        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("error 404 "));
        assertTrue(act.isFinishing());
    }
}
