package com.evrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AppFileHelper;
import com.evrania.sdk.common.utils.FileHelper;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.common.utils.R2NewTempLoginUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.stub.gameserver.GameServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The SDK's server jobs from R2SDK / R2SDKAPI against the game-server stand-in, in the unified
 * format (R2_NEW_GAME_FLAG 1000) unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Provides the game server and the app meta-data that tests change with putMetaData.
     */
    @Rule
    public GameServerRule rule = new GameServerRule();

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records the calls an R2Callback gets (other areas' tests use it too). */
    static class Result<T> implements R2Callback<T> {
        /**
         * The fields are volatile because callbacks can run on other threads while the test thread
         * polls them.
         */
        volatile T value;
        volatile R2Error error;
        volatile boolean cancelled;
        /**
         * Counts callbacks of every kind. The methods are synchronized so concurrent callbacks do
         * not lose an increment.
         */
        volatile int calls;

        public synchronized void onSuccess(T result) { value = result; calls++; }
        public synchronized void onError(R2Error e) { error = e; calls++; }
        public synchronized void onCancel() { cancelled = true; calls++; }
    }

    /** Runs the main looper until the condition holds: requests answer from their own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s from now. Once it passes, the assertion fails the test with "timed
        // out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the results that request threads posted to the main looper. The sleep then
            // gives those threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static <T> Result<T> await(Result<T> result, int calls) throws InterruptedException {
        // Waits until at least calls callbacks have arrived, then returns the same Result for
        // chaining.
        await(() -> result.calls >= calls);
        return result;
    }

    /** R2SDKAPI.login: the guest login without UI. */
    private ResponseLoginData guestLogin() throws InterruptedException {
        // A code of 0 means no answer yet, since the callback only stores the code it receives.
        // 200 is success.
        final int[] code = {0};
        final ResponseLoginData[] data = {null};
        R2SDKAPI.getInstance().login(activity, new R2APICallback<ResponseLoginData>() {
            public void onCompleted(int c, String msg, ResponseLoginData d) { code[0] = c; data[0] = d; }
        });
        await(() -> code[0] != 0);
        assertEquals(200, code[0]);
        return data[0];
    }

    private int count(String request) {
        // Counts exact matches of the path among all requests the server received.
        return Collections.frequency(rule.server().received(), request);
    }

    private Result<ResponseBaseData> consumeGiftCode(String code) throws InterruptedException {
        Result<ResponseBaseData> result = new Result<>();
        R2SDK.consumeGiftCode(app, "s1", "role-1", code, result);
        return await(result, 1);
    }

    private Result<ResponseBaseData> reportPlayer() throws InterruptedException {
        Result<ResponseBaseData> result = new Result<>();
        R2SDK.reportPlayer(app, "s1", "role-1", "Knight", "1", "9", "role-9", "spam", "1", result);
        return await(result, 1);
    }

    @Test
    public void initAppActivatesTheDeviceOnce() throws Exception {
        R2SDK.initApp(app);
        // The saved activation flag shows the first activation finished.
        await(() -> AppFileHelper.getContent(app, R2Constants.getActivationFlagSaveName()) != null);
        R2SDK.initApp(app);
        // Gives a second activation request time to arrive, so the count below would catch it.
        Thread.sleep(500);

        // The second initApp sends no activation request once the flag is saved.
        assertEquals(1, count("enplatTrack/active"));
    }

    @Test
    public void getGameInitStoresChatBuoyUrlAndSignKey() throws Exception {
        R2SDK.getGameInit(app);
        // A non-empty sign key shows the init reply has been stored.
        await(() -> !SharedPreferenceUtil.getSignKey(app).isEmpty());

        assertEquals(1, SharedPreferenceUtil.getIsChat(app));
        // The buoy URL is the server's base URL followed by "/service".
        assertEquals(rule.server().baseUrl() + "/service", SharedPreferenceUtil.getBuoyUrl(app));
    }

    @Test
    public void guestLoginsSaveAccountAndTokenAndShareOneGuestId() throws Exception {
        R2SDK.initApp(app);
        ResponseLoginData first = guestLogin();
        String guestId = R2NewTempLoginUtil.getTempLoginId(app);
        assertNotNull(guestId);
        assertEquals(first.getToken(), R2NewLoginTokenUtil.getLoginToken(app));
        // The copy in shared storage is not plain text, and it still gives the token.
        assertFalse(FileHelper.getStringFromFile(app, R2Constants.getNewTokenSavePath(app)).contains(first.getToken()));
        // Deleting the app-private copy forces getLoginToken to read the shared copy.
        AppFileHelper.deleteContent(app, R2Constants.getNewTokenSaveName());
        assertEquals(first.getToken(), R2NewLoginTokenUtil.getLoginToken(app));
        assertEquals(first.getR2Uid(), CurrentAccountInfo.getCurrentAccountInfo(app).getR2Uid());
        assertEquals(first.getR2Uid(), SharedPreferenceUtil.getUserId(app));

        Result<ResponseLoginData> newGuest = new Result<>();
        // With the guest's token saved, this login returns the same account.
        R2SDKAPI.getInstance().loginWithNewThirdPartyUid(activity, "5", newGuest);
        assertEquals(first.getR2Uid(), await(newGuest, 1).value.getR2Uid());

        // loginWithNewTemp with no token: a guest login with the same guest id.
        R2NewLoginTokenUtil.deleteLoginToken(app);
        Result<ResponseLoginData> newTemp = new Result<>();
        R2SDKAPI.getInstance().loginWithNewTemp(activity, newTemp);
        assertEquals(first.getR2Uid(), await(newTemp, 1).value.getR2Uid());
        assertEquals(guestId, R2NewTempLoginUtil.getTempLoginId(app));
        // Three openLogin requests: the guest login, the third-party login and the
        // loginWithNewTemp call.
        assertEquals(3, count("enplatLogin/openLogin"));
    }

    @Test
    public void aLoginGivesOneResultWhenItsLoadingScreenIsReplacedOrCancelledLate() throws Exception {
        R2SDK.initApp(app);
        // A second doLogin replaces the first one's loading screen: that is no cancel.
        Result<ResponseLoginData> twice = new Result<>();
        R2LoginWithNewTemp newTemp = new R2LoginWithNewTemp(activity, twice);
        newTemp.doLogin();
        // The second call replaces the first call's loading screen while it is still open.
        newTemp.doLogin();
        // Exactly one successful result arrives, and the replaced screen is not reported as a
        // cancel.
        assertNotNull(await(twice, 1).value);
        assertFalse(twice.cancelled);

        // The player cancels when the reply is in but its result not yet delivered: only onCancel.
        Result<ResponseLoginData> late = new Result<>();
        // Remembers the latest dialog so the loop can spot the new loading dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        R2SDKAPI.getInstance().loginWithNewThirdPartyUid(activity, "5", late);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        // Not await(): this checks right after each idle, so the reply has no time to be run with it.
        while (ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end) {
            Thread.sleep(1);
            main.idle();
        }
        // Waits, without running it, for the reply's result to be queued.
        while (main.isIdle() && late.calls == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        // Cancels the loading dialog after the result is queued, then runs both. Exactly one
        // callback must come out.
        ShadowDialog.getLatestDialog().cancel();
        main.idle();
        assertEquals(1, late.calls);
    }

    @Test
    public void loginWithTokenGivesTheSavedAccountAndAnUnknownTokenAnError() throws Exception {
        ResponseLoginData guest = guestLogin();

        Result<ResponseLoginData> byToken = new Result<>();
        R2SDKAPI.getInstance().loginWithToken(activity, byToken);
        assertEquals(guest.getR2Uid(), await(byToken, 1).value.getR2Uid());

        // Replaces the saved token with one the server does not know.
        R2NewLoginTokenUtil.saveOrUpdateLoginToken(app, "unknown-token");
        Result<ResponseLoginData> unknown = new Result<>();
        R2SDKAPI.getInstance().loginWithToken(activity, unknown);
        // The error code is GameServer.UNKNOWN_TOKEN written as a string.
        assertEquals("" + GameServer.UNKNOWN_TOKEN, await(unknown, 1).error.getCode());
    }

    @Test
    public void gameRoleLoginReportsNewAndExistingRolesAndTheRoleListHoldsThem() throws Exception {
        String uid = guestLogin().getR2Uid();
        Result<ResponseGameLoginData> created = new Result<>();
        // Creating a new role (the true flag) yields two callbacks, which is why the await below
        // waits for 2.
        R2SDK.gameRoleAccountLogin(app, uid, "role-1", "Knight", "1", "s1", "", true, created);
        assertEquals("0", await(created, 2).value.getCode());
        assertNull(created.error);
        Result<ResponseGameLoginData> existing = new Result<>();
        R2SDK.gameRoleAccountLogin(app, uid, "role-1", "Knight", "4", "s1", "", false, existing);
        assertEquals("0", await(existing, 1).value.getCode());
        assertEquals("role-1", SharedPreferenceUtil.getRoleId(app));
        // The two role logins sent three report requests in total.
        assertEquals(3, count("enplatGameRole/report"));

        Result<ResponseRoleListData> list = new Result<>();
        R2SDK.getGameRoleList(app, uid, list);
        String roles = await(list, 1).value.getRoleList();
        // The role list is passed as the assertion message so a failure shows it.
        assertTrue(roles, roles.contains("role-1") && roles.contains("Knight"));
    }

    @Test
    public void aGiftCodeIsConsumedOnce() throws Exception {
        rule.server().addGiftCode("GIFT-1");

        assertNotNull(consumeGiftCode("GIFT-1").value);
        // The second use of the same code fails with GameServer.USED_GIFT_CODE.
        assertEquals("" + GameServer.USED_GIFT_CODE, consumeGiftCode("GIFT-1").error.getCode());
    }

    @Test
    public void reportPlayerReachesTheServer() throws Exception {
        assertEquals("0", reportPlayer().value.getCode());
        assertEquals(1, count("enplatReport/report"));
    }

    @Test
    public void aBoundUidIsFoundUntilUnboundAndABoundGuestGetsANewGuestId() throws Exception {
        R2SDK.initApp(app);
        ResponseLoginData guest = guestLogin();
        String uid = guest.getR2Uid();
        String guestId = R2NewTempLoginUtil.getTempLoginId(app);
        Result<ResponseBindThirdPartyUidData> bind = new Result<>();
        // Binds third-party uid "gp-1" of type "3" to the guest account.
        new R2ThirdPartyUidBind(app, uid, "gp-1", "3", bind).executeAsync();
        assertNotNull(await(bind, 1).value);
        // The synchronous query finds the account the uid is bound to.
        assertEquals(uid, R2SDKAPI.getInstance().queryR2UidByThirdPartyUidSync("gp-1", "3").getR2Uid());

        // The guest account now has a Google Games uid: the guest login moves on to a new guest.
        Result<ResponseLoginData> newGuest = new Result<>();
        R2SDKAPI.getInstance().loginWithNewThirdPartyUid(activity, "5", newGuest);
        // This login gives a different account and saves a different guest id.
        assertNotEquals(uid, await(newGuest, 1).value.getR2Uid());
        assertNotEquals(guestId, R2NewTempLoginUtil.getTempLoginId(app));

        // Unbinding acts on the account of the saved token: the first guest's again.
        R2NewLoginTokenUtil.saveOrUpdateLoginToken(app, guest.getToken());
        Result<ResponseUnbindThirdPartyUidData> unbind = new Result<>();
        R2SDKAPI.getInstance().unbindThirdPartyUid(app, uid, "3", unbind);
        assertNotNull(await(unbind, 1).value);
        // After the unbind, the query returns an empty r2 uid.
        assertEquals("", R2SDKAPI.getInstance().queryR2UidByThirdPartyUidSync("gp-1", "3").getR2Uid());
    }

    @Test
    public void thePerEndpointFormatGetsTheSameAnswer() throws Exception {
        // Removing the flag switches requests to the per-endpoint format, which sends
        // "/api/login".
        rule.putMetaData("R2_NEW_GAME_FLAG", null);
        ResponseLoginData perEndpoint = guestLogin();
        assertEquals(1, count("/api/login"));

        // With 1000 the same device is logged in through the unified format, and each format sent
        // one request.
        rule.putMetaData("R2_NEW_GAME_FLAG", 1000);
        assertEquals(perEndpoint.getR2Uid(), guestLogin().getR2Uid());
        assertEquals(1, count("enplatLogin/openLogin"));
    }

    @Test
    public void noReplyGivesMinus404OrCancelAndABadSignAnError() throws Exception {
        int closedPort;
        // Port 0 picks a free port, and the socket is closed when the try block ends. Nothing
        // listens there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        rule.putMetaData("R2_SERVER_URL", "http://127.0.0.1:" + closedPort);
        // With no reply, the gift-code job reports error "-404".
        assertEquals("-404", consumeGiftCode("GIFT-1").error.getCode());
        Result<ResponseRoleListData> list = new Result<>();
        R2SDK.getGameRoleList(app, "1", list);
        // With no reply, the role-list job calls onCancel rather than onError.
        assertTrue(await(list, 1).cancelled);

        rule.putMetaData("R2_SERVER_URL", rule.server().baseUrl());
        // A wrong app key makes the request's sign not match, and the server answers
        // GameServer.BAD_SIGN.
        rule.putMetaData("R2_APP_KEY", "not-the-app-key");
        assertEquals("" + GameServer.BAD_SIGN, reportPlayer().error.getCode());
    }
}
