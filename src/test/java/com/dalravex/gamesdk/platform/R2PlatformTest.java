/*
 * Robolectric tests that drive each engine entry of DalravexSDK with R2Platform against a local
 * game server started by GameServerRule. setUp resets the process-wide singletons and the store,
 * registers a listener that parses every reply into messages, runs onCreate and waits until the
 * server has seen the tracking activation request. Each test then calls the SDK and reads the
 * replies in arrival order with next, which advances read. Dialogs are found through ShadowDialog
 * and tapped by resource id, and waitFor keeps idling the main looper while requests finish.
 */
package com.dalravex.gamesdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PaidPlayStore;
import com.appsflyer.AppsFlyerLib;
import com.dalravex.gamesdk.DalravexSDK;
import com.dalravex.gamesdk.EngineLibrary;
import com.dalravex.gamesdk.common.DalravexResultCode;
import com.dalravex.gamesdk.common.DalravexResultType;
import com.evrania.sdk.GameServerRule;
import com.evrania.sdk.acct.AccountLoginDialog;
import com.evrania.sdk.acct.AccountManageDialog;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.facebook.FbScreens;
import com.evrania.sdk.google.iab.GoogleIabAct;
import com.evrania.sdk.google.iab.GoogleIabOrdersHandler;
import com.evrania.sdk.google.iab.IabResubmitOrderHelper;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.track.R2TrackApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Each engine entry through DalravexSDK with R2Platform, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class R2PlatformTest {
    /**
     * JUnit runs the rule's before step ahead of setUp, so the server is up and R2_SERVER_URL
     * points at it by the time onCreate runs; the server is stopped after each test.
     */
    @Rule
    public GameServerRule serverRule = new GameServerRule();

    /**
     * Copy-on-write, so that waitFor and next can read the list safely while the listener adds to
     * it.
     */
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final DalravexSDK sdk = DalravexSDK.Inst();
    private Activity game;
    /**
     * Index of the next reply that next will check; replies are consumed strictly in the order
     * they arrived.
     */
    private int read;

    @Before
    public void setUp() {
        EngineLibrary.load();
        // R2TrackApi keeps its trackers for the process; start from the shipped tracking config.
        ReflectionHelpers.setStaticField(R2TrackApi.class, "instance", null);
        // The two in-app billing helpers are also per-process singletons; they are cleared so that
        // orders from one test never reach another.
        ReflectionHelpers.setStaticField(IabResubmitOrderHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(GoogleIabOrdersHandler.class, "instance", null);
        // Every test starts with no payer and nothing owned, so Pay ends cancelled unless a test
        // sets the store to paid.
        PaidPlayStore.reset();
        // A reply that is not JSON fails the test as an AssertionError at the moment it arrives.
        sdk.RegisterListener((name, data) -> {
            try {
                messages.add(new JSONObject(data));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(R2Platform.class, game, null);
        // Drops the DalravexSDKEntry start, so later getNextStartedActivity calls see only what
        // the test itself causes.
        shadowOf(game).getNextStartedActivity(); // DalravexSDKEntry
        // Waits for the tracking activation request that onCreate sends, so each test starts after
        // it has reached the server.
        waitFor(() -> serverRule.server().received().contains("enplatTrack/active"));
        // Every test can log in with this email account; logIn types these same credentials.
        serverRule.server().addEmailAccount("player@example.com", "secret12");
    }

    /** Waits for the next unread message and checks its result type and code; returns its message. */
    private String next(int type, int code) throws Exception {
        // On timeout, the assertion text holds the whole message list.
        waitFor(() -> messages.size() > read, () -> "messages: " + messages);
        JSONObject message = messages.get(read++);
        // The reply's full text is used as the assertion message, so a wrong type or code shows
        // the entire reply.
        assertEquals(message.toString(), type, message.getInt("result"));
        assertEquals(message.toString(), code, message.getInt("code"));
        return message.getString("message");
    }

    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "");
    }

    /**
     * Polls every 10 ms and idles the main looper on each pass so that posted callbacks run; fails
     * once 10000 ms have passed with the condition still false. A condition that is already true
     * returns at once, without idling.
     */
    private static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> what) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out " + what.get(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Waits until the newest dialog is both of the given type and showing; an older dialog of
        // that type no longer counts once another one has opened.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void tap(Dialog dialog, String idName) {
        // Resets DeviceUtil's lastClickTime to zero before every tap, so no tap is judged against
        // the time of the one before it.
        ReflectionHelpers.setStaticField(DeviceUtil.class, "lastClickTime", 0L);
        // Looks the view up by resource name in the dialog's own package, so idName is the id as
        // written in the layout.
        View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName()));
        // checkedPerformClick fails if the view is not shown or not enabled, unlike a plain
        // performClick.
        shadowOf(view).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player logs in with email and password on the login screen that Login opens. */
    private JSONObject logIn() throws Exception {
        sdk.Login();
        AccountLoginDialog dialog = shown(AccountLoginDialog.class);
        ((TextView) dialog.findViewById(id("rt_account_member_login_email_et"))).setText("player@example.com");
        ((TextView) dialog.findViewById(id("rt_account_member_login_pass_et"))).setText("secret12");
        tap(dialog, "rt_account_member_login_bt");
        // Login's reply carries the account as a JSON string in its message field, which is parsed
        // here for the caller.
        return new JSONObject(next(DalravexResultType.Login, DalravexResultCode.Success));
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    @Test
    public void initStartsTrackingAndAsksForTheGameSettings() throws Exception {
        // AppsFlyer keeps its key for the process: clear it, so that only Init's tracking sets it.
        AppsFlyerLib.getInstance().init(null, null, game);
        sdk.Init("{\"channel\":\"test\"}");
        next(DalravexResultType.Init, DalravexResultCode.Success);
        assertEquals("YOUR_AF_DEV_KEY", AppsFlyerLib.getInstance().getDevKey());
        waitFor(() -> serverRule.server().received().contains("enplatStart/sdkInit"));
    }

    @Test
    public void loginRepliesWithTheAccount() throws Exception {
        // logIn has already checked for Login Success; the account then has to have a non-empty
        // uid and token, and isNew is false because setUp registered the account beforehand.
        JSONObject account = logIn();
        assertFalse(account.getString("uid").isEmpty());
        assertFalse(account.getString("token").isEmpty());
        assertFalse(account.getBoolean("isNew"));
    }

    @Test
    public void logoutForgetsTheToken() throws Exception {
        logIn();
        sdk.Logout();
        next(DalravexResultType.Logout, DalravexResultCode.Success);
        // Besides the Logout reply, the stored token has to be gone from the device.
        assertFalse(R2SDKAPI.getInstance().isTokenExists(game));
    }

    @Test
    public void switchAccountLogsOutAndOpensTheLoginScreenAgain() throws Exception {
        logIn();
        sdk.SwitchAccount();
        // With an account logged in, SwitchAccount first shows the account screen; its bottom
        // button replies SwitchUser Success, and the login screen then opens again.
        tap(shown(AccountManageDialog.class), "rt_account_manage_bottom_bt");
        next(DalravexResultType.SwitchUser, DalravexResultCode.Success);
        assertTrue(shown(AccountLoginDialog.class).isShowing());
    }

    @Test
    public void switchAccountWithNobodyLoggedInOpensTheLoginScreen() throws Exception {
        // With nobody logged in, SwitchAccount goes straight to the login screen, and the test
        // awaits no reply.
        sdk.SwitchAccount();
        assertTrue(shown(AccountLoginDialog.class).isShowing());
    }

    @Test
    public void facebookLoginRepliesTheFacebookUidThatGetFacebookNameTakes() throws Exception {
        sdk.Login();
        tap(shown(AccountLoginDialog.class), "rt_account_facebook_login_btn");
        // Signs in to Facebook as Ann; the Login reply then carries that Facebook uid and an empty
        // googleGamesUid.
        FbScreens.answerSignIn(FbScreens.openFbUtil(), "Ann");
        JSONObject account = new JSONObject(next(DalravexResultType.Login, DalravexResultCode.Success));
        assertEquals("", account.getString("googleGamesUid"));
        // The facebookUid from the login reply is the key that makes getFacebookName return Ann.
        sdk.Call("{\"method\":\"getFacebookName\",\"uid\":\"" + account.getString("facebookUid") + "\"}");
        assertEquals("Ann", new JSONObject(next(DalravexResultType.CallResult, DalravexResultCode.JsonResult)).getString("result"));
    }

    @Test
    public void startResubmitsAPurchaseLeftUnconsumed() throws Exception {
        // A purchase owned on the store before onCreate is still unconsumed, so a second onCreate
        // with a new activity has to resubmit it as enplatPay/notify.
        PaidPlayStore.own(game.getPackageName(), "gem_60");
        sdk.onCreate(R2Platform.class, Robolectric.buildActivity(Activity.class).setup().get(), null);
        waitFor(() -> serverRule.server().received().contains("enplatPay/notify"));
    }

    @Test
    public void reportAndCheckCreateRoleStatusFollowTheRolesOnTheServer() throws Exception {
        logIn();
        // Before any Report the server holds no role on s1, so hasRole is false.
        sdk.CheckCreateRoleStatus("{\"serverId\":\"s1\"}");
        assertFalse(new JSONObject(next(DalravexResultType.CheckCreateRole, DalravexResultCode.Success)).getBoolean("hasRole"));

        // Cleared so that index 0 of the event list is the first event this Report sends.
        AppsFlyerLib.getInstance().getEvents().clear();
        sdk.Report("{\"type\":200,\"roleId\":\"r1\",\"roleName\":\"Knight\",\"level\":\"1\",\"serverId\":\"s1\",\"ext\":\"\"}");
        // A new role is reported twice (created, then logged in), each with its own reply.
        next(DalravexResultType.System, DalravexResultCode.Success);
        next(DalravexResultType.System, DalravexResultCode.Success);
        // The first AppsFlyer event from this Report is create_role.
        assertEquals("create_role", AppsFlyerLib.getInstance().getEvents().get(0).name);
        // After the Report the server holds Knight on s1, so hasRole is true and the first role's
        // name is Knight.
        sdk.CheckCreateRoleStatus("{\"serverId\":\"s1\"}");
        JSONObject status = new JSONObject(next(DalravexResultType.CheckCreateRole, DalravexResultCode.Success));
        assertTrue(status.getBoolean("hasRole"));
        assertEquals("Knight", status.getJSONArray("roles").getJSONObject(0).getString("roleName"));

        // Type 600 replies NotEnable, type 300 without role fields replies ParamError, and a
        // status check without serverId replies ParamError.
        sdk.Report("{\"type\":600}");
        next(DalravexResultType.System, DalravexResultCode.NotEnable);
        sdk.Report("{\"type\":300}");
        next(DalravexResultType.System, DalravexResultCode.ParamError);
        sdk.CheckCreateRoleStatus("{}");
        next(DalravexResultType.CheckCreateRole, DalravexResultCode.ParamError);
    }

    @Test
    public void payOnTheUnpaidStoreRepliesPayCancel() throws Exception {
        logIn();
        // Logged in and with the store left unpaid by setUp, Pay creates an order on the server,
        // opens GoogleIabAct and then replies PayCancel.
        sdk.Pay("{\"productId\":\"gem_60\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"orderId\":\"o1\",\"gameCno\":\"g1\"}");
        Intent[] screen = new Intent[1];
        // Polls the game's started intents until Pay has opened the billing screen; the
        // one-element array lets the lambda hand the intent out.
        waitFor(() -> (screen[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(GoogleIabAct.class.getName(), screen[0].getComponent().getClassName());
        // Creating the billing activity runs the purchase against the unpaid store, which produces
        // the PayCancel reply.
        Robolectric.buildActivity(GoogleIabAct.class, screen[0]).setup();
        next(DalravexResultType.Pay, DalravexResultCode.PayCancel);
        assertTrue(serverRule.server().received().contains("enplatPay/order"));

        // A Pay call without productId replies ParamError.
        sdk.Pay("{\"serverId\":\"s1\"}");
        next(DalravexResultType.Pay, DalravexResultCode.ParamError);
    }

    @Test
    public void callRunsTheNamedSdkCall() throws Exception {
        // A gift code can be used only once: the first consume replies success with JsonResult,
        // and the second replies SystemError.
        serverRule.server().addGiftCode("GIFT1");
        sdk.Call("{\"method\":\"consumeGiftCode\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"code\":\"GIFT1\"}");
        JSONObject reply = new JSONObject(next(DalravexResultType.CallResult, DalravexResultCode.JsonResult));
        assertEquals("consumeGiftCode", reply.getString("method"));
        assertEquals("success", reply.getString("result"));
        sdk.Call("{\"method\":\"consumeGiftCode\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"code\":\"GIFT1\"}");
        next(DalravexResultType.CallResult, DalravexResultCode.SystemError);

        // A consume call missing its roleId and code, and a method name that Call doesn't know,
        // both reply ParamError.
        sdk.Call("{\"method\":\"consumeGiftCode\",\"serverId\":\"s1\"}");
        next(DalravexResultType.CallResult, DalravexResultCode.ParamError);
        sdk.Call("{\"method\":\"noSuchCall\"}");
        next(DalravexResultType.CallResult, DalravexResultCode.ParamError);
    }

    @Test
    public void everyCallReplies() throws Exception {
        // vietnamPay opens the given URL and replies opened; the web activity it starts is dropped
        // further down, before the rating check.
        sdk.Call("{\"method\":\"vietnamPay\",\"url\":\"" + serverRule.server().baseUrl() + "/paypage\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"productId\":\"gem_60\"}");
        assertEquals("opened", new JSONObject(next(DalravexResultType.CallResult, DalravexResultCode.JsonResult)).getString("result"));
        // An empty permissions array replies ParamError.
        sdk.Call("{\"method\":\"requestPermission\",\"permissions\":[]}");
        next(DalravexResultType.CallResult, DalravexResultCode.ParamError);
        shadowOf(game).getNextStartedActivity(); // R2WebActivity
        // With an empty packageName, the rating call uses the game's own package in the market
        // link.
        sdk.Call("{\"method\":\"rateAppInGooglePlay\",\"packageName\":\"\"}");
        next(DalravexResultType.CallResult, DalravexResultCode.JsonResult);
        assertEquals("market://details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void quitRepliesSystemSuccess() throws Exception {
        // Quit needs no login and replies System Success.
        sdk.Quit();
        next(DalravexResultType.System, DalravexResultCode.Success);
    }
}
