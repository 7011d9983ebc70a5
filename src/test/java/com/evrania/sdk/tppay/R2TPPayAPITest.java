/*
 * Tests R2TPPayAPI against the rule's server, which is seeded with products for VN and TH. pay
 * builds a PayData, calls R2TPPayAPI.pay from a plain activity and waits for a callback result or
 * a started activity. It then builds PayActivity from that intent, or returns null when no screen
 * was started. The screen is reached by child position: the title panel is child 0 and the WebView
 * is child 2. PayActivity itself is the page's "R2CodaPaySdk" JavaScript interface. Product
 * queries are checked in both their callback and synchronous forms, with each map printed in
 * sorted order.
 */
package com.evrania.sdk.tppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.tppay.callback.PayCallback;
import com.evrania.sdk.tppay.callback.ProductsInfoCallback;
import com.evrania.sdk.tppay.entity.PayData;
import com.evrania.sdk.tppay.entity.PayError;
import com.evrania.sdk.tppay.entity.ProductInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class R2TPPayAPITest {

    @Rule
    public GameServerRule server = new GameServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Each product is added with its country, currency, id and price; gem100 has a different
        // price in each country.
        server.server().addProduct("VN", "VND", "gem100", "22000");
        server.server().addProduct("VN", "VND", "gem500", "99000");
        server.server().addProduct("TH", "THB", "gem100", "35");
    }

    private void waitForResults(int count) throws InterruptedException {
        // The wait stops at count results, or once an activity has started. peek leaves that
        // activity in place so pay can still take it. The limit is 10 seconds with 10 ms sleeps.
        for (long end = System.currentTimeMillis() + 10000; results.size() < count
                && shadowOf(app).peekNextStartedActivity() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the server");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Places an order as a game does and runs the pay screen that it starts. */
    private PayActivity pay(String productId) throws Exception {
        PayData data = new PayData();
        data.setUserId("u1");
        data.setProductId(productId);
        data.setServerId("s1");
        data.setRoleId("r1");
        data.setPaymentCountry("VN");
        data.setGameCno("g-1");
        Activity game = Robolectric.setupActivity(Activity.class);
        R2TPPayAPI.pay(game, data, new PayCallback() {
            @Override
            public void callback(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
        waitForResults(1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A failed order starts no screen, so pay returns null and the result stays in the list.
        return intent == null ? null : Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static ViewGroup screen(PayActivity act) {
        // The content frame holds the layout that was set, and its first child is the screen root
        // whose child order these tests rely on.
        return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void payLoadsThePaymentUrlAndThePagesResultReachesTheCallback() throws Exception {
        PayActivity act = pay("gem100");
        // Child 2 of the screen root is the WebView.
        WebView wv = (WebView) screen(act).getChildAt(2);
        String url = shadowOf(wv).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.server().baseUrl() + "/paypage?cno="));
        assertTrue(server.server().received().contains("/tppay/placeOrder"));

        // The page calls R2CodaPaySdk.callback(JSON.stringify({code, msg})).
        ((PayActivity) shadowOf(wv).getJavascriptInterface("R2CodaPaySdk")).callback("{\"code\":0,\"msg\":\"paid\"}");

        assertEquals(Arrays.asList("0 paid"), results);
        assertTrue(act.isFinishing());
    }

    @Test
    public void thePagesResultFromItsOwnThreadReachesTheGameOnTheMainThread() throws Exception {
        PayActivity act = pay("gem100");
        final PayActivity bridge = (PayActivity) shadowOf((WebView) screen(act).getChildAt(2)).getJavascriptInterface("R2CodaPaySdk");
        // A device calls the page's interface on its JavaBridge thread, not the main one.
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.callback("{\"code\":0,\"msg\":\"paid\"}");
            }
        }, "JavaBridge");
        page.start();
        page.join();
        // Right after the join nothing has been recorded, because the result is posted to the main
        // looper.
        assertTrue(results.isEmpty());

        // Idling the looper delivers the result on the main thread and finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0 paid"), results);
        assertTrue(act.isFinishing());
    }

    @Test
    public void anSmsLinkWithoutAMessagingAppKeepsThePage() throws Exception {
        PayActivity act = pay("gem100");
        WebView wv = (WebView) screen(act).getChildAt(2);
        // With activity checking on, starting an intent that no app resolves fails, as it would on
        // a device without a messaging app.
        shadowOf(app).checkActivities(true);

        // The client still takes the sms url, so no result is recorded and the page stays open.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "sms:12345?body=pay"));
        assertTrue(results.isEmpty());
        assertFalse(act.isFinishing());
    }

    @Test
    public void theCloseIconCancels() throws Exception {
        PayActivity act = pay("gem100");
        ViewGroup titlePanel = (ViewGroup) screen(act).getChildAt(0);
        // The close icon is child 1 of the title panel; clicking it reports -404 "cancelled".
        titlePanel.getChildAt(1).performClick();

        assertEquals(Arrays.asList("-404 cancelled"), results);
        assertTrue(act.isFinishing());
    }

    @Test
    public void aServerErrorReachesThePayCallback() throws Exception {
        // For an unknown product the server's code 4002 and message reach the PayCallback, and no
        // screen starts.
        assertNull(pay("nosuchproduct"));
        assertEquals(Arrays.asList("4002 unknown product nosuchproduct"), results);
    }

    private ProductsInfoCallback record() {
        // Each success is added as the sorted price string and each error as "code msg", in the
        // same list that pay uses.
        return new ProductsInfoCallback() {
            @Override
            public void onSuccess(Map<String, ProductInfo> productsInfo) {
                results.add(prices(productsInfo));
            }

            @Override
            public void onError(PayError error) {
                results.add(error.getCode() + " " + error.getMsg());
            }
        };
    }

    private static String prices(Map<String, ProductInfo> products) {
        // The TreeMap sorts by product id, so the printed map does not depend on the order of the
        // returned map; each value reads "country price currency".
        Map<String, String> sorted = new TreeMap<>();
        for (ProductInfo p : products.values()) {
            sorted.put(p.getProductId(), p.getCountry() + " " + p.getPrice() + " " + p.getCurrency());
        }
        return sorted.toString();
    }

    @Test
    public void productsAndPricesComeFromTheServer() throws Exception {
        R2TPPayAPI.getAllProducts(app, "VN", record());
        waitForResults(1);
        // Asking TH for gem100 and gem500 returns only gem100, because TH has no gem500.
        R2TPPayAPI.getProductsInfo(app, "TH", Arrays.asList("gem100", "gem500"), record());
        waitForResults(2);

        assertEquals(Arrays.asList("{gem100=VN 22000 VND, gem500=VN 99000 VND}", "{gem100=TH 35 THB}"), results);
        // The lowercase "vn" returns the same products as "VN".
        assertEquals("{gem100=VN 22000 VND, gem500=VN 99000 VND}", prices(R2TPPayAPI.getAllProductsSync(app, "vn")));
        // The synchronous info call returns only the requested ids, here gem500 out of the two VN
        // products.
        assertEquals("{gem500=VN 99000 VND}",
                prices(R2TPPayAPI.getProductsInfoSync(app, "VN", Arrays.asList("gem500"))));
    }

    @Test
    public void anErrorCodeReachesOnError() throws Exception {
        R2TPPayAPI.getAllProducts(app, "FR", record());
        waitForResults(1);
        R2TPPayAPI.getProductsInfo(app, "FR", Arrays.asList("gem100"), record());
        waitForResults(2);

        // Both callback forms report 4003 for a country without products.
        assertEquals(Arrays.asList("4003 no products for country FR", "4003 no products for country FR"), results);
        // The synchronous form gives an empty map instead of an error for such a country.
        assertTrue(R2TPPayAPI.getAllProductsSync(app, "FR").isEmpty());
    }
}
