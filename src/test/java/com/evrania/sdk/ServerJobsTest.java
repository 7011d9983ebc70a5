package com.evrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AppFileHelper;
import com.evrania.sdk.common.utils.DeviceActivationHelper;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.common.utils.R2NewTempLoginUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseInitData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.r2api.login.R2TempLogin;
import com.evrania.stub.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The SDK's server jobs against the game-server stand-in, through the request classes the R2SDK
 * facade calls, in the unified format (R2_NEW_GAME_FLAG 1000) unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @Rule
    public GameServerRule rule = new GameServerRule();

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records the one call an R2Callback gets. */
    static class Result<T> implements R2Callback<T> {
        volatile T value;
        volatile R2Error error;
        volatile boolean cancelled;
        volatile int calls;

        public void onSuccess(T result) { value = result; calls++; }
        public void onError(R2Error e) { error = e; calls++; }
        public void onCancel() { cancelled = true; calls++; }
    }

    /** Runs the main looper until the condition holds: requests answer from their own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private <T extends ResponseData> Result<T> async(R2ApiRequest<?, T> request, Result<T> result) throws InterruptedException {
        request.executeAsync();
        await(() -> result.calls > 0);
        return result;
    }

    private Result<ResponseBaseData> rtApi(String service, String api, String... keyValues) throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Result<ResponseBaseData> result = new Result<>();
        new RTApiRequest(app, service, api, params).executeAsyncWithCallback(result);
        await(() -> result.calls > 0);
        return result;
    }

    /** R2SDKAPI.login: the guest login without UI. */
    private ResponseLoginData guestLogin() throws InterruptedException {
        final int[] code = {0};
        final ResponseLoginData[] data = {null};
        new R2TempLogin(activity, new R2APICallback<ResponseLoginData>() {
            public void onCompleted(int c, String msg, ResponseLoginData d) { code[0] = c; data[0] = d; }
        }).doLogin();
        await(() -> code[0] != 0);
        assertEquals(200, code[0]);
        return data[0];
    }

    private int count(String request) {
        return Collections.frequency(rule.server().received(), request);
    }

    @Test
    public void deviceActivationReachesTheServerOnceAndIsNotSentAgain() throws Exception {
        DeviceActivationHelper.getInstance().sendActivationFlagToSdkServerIfHasNotYet(app);
        await(() -> AppFileHelper.getContent(app, R2Constants.getActivationFlagSaveName()) != null);
        DeviceActivationHelper.getInstance().sendActivationFlagToSdkServerIfHasNotYet(app);
        Thread.sleep(500);

        assertEquals(1, count("enplatTrack/active"));
    }

    @Test
    public void gameInitAnswersChatBuoyUrlAndSignKey() throws Exception {
        Result<ResponseInitData> result = new Result<>();
        R2GameInit init = new R2GameInit(app, result);
        init.setRequestUrl(R2RequestURL.GAME_INIT.getUrl(app));
        async(init, result);

        JSONObject data = result.value.getData();
        assertTrue(data.has("is_chat"));
        assertTrue(data.optString("buoy_url").length() > 0);
        assertTrue(data.optString("sign_key").length() > 0);
        assertEquals(1, count("enplatStart/sdkInit"));
    }

    @Test
    public void guestLoginsSaveAccountAndTokenAndShareOneGuestId() throws Exception {
        ResponseLoginData first = guestLogin();
        String guestId = R2NewTempLoginUtil.getTempLoginId(app);
        assertNotNull(guestId);
        assertEquals(first.getToken(), R2NewLoginTokenUtil.getLoginToken(app));
        assertEquals(first.getR2Uid(), CurrentAccountInfo.getCurrentAccountInfo(app).getR2Uid());

        assertEquals(first.getR2Uid(), guestLogin().getR2Uid());

        // R2SDKAPI.loginWithNewTemp with no token: a guest login with the same guest id.
        R2NewLoginTokenUtil.deleteLoginToken(app);
        Result<ResponseLoginData> newTemp = new Result<>();
        new R2LoginWithNewTemp(activity, newTemp).doLogin();
        await(() -> newTemp.calls > 0);
        assertEquals(first.getR2Uid(), newTemp.value.getR2Uid());
        assertEquals(guestId, R2NewTempLoginUtil.getTempLoginId(app));
        assertEquals(3, count("enplatLogin/openLogin"));
    }

    @Test
    public void tokenLoginGivesTheSavedAccountAndAnUnknownTokenAnError() throws Exception {
        ResponseLoginData guest = guestLogin();

        Result<ResponseLoginData> byToken = new Result<>();
        new R2LoginWithOnlyToken(activity, byToken).doLogin();
        await(() -> byToken.calls > 0);
        assertEquals(guest.getR2Uid(), byToken.value.getR2Uid());

        R2NewLoginTokenUtil.saveOrUpdateLoginToken(app, "unknown-token");
        Result<ResponseLoginData> unknown = new Result<>();
        new R2LoginWithOnlyToken(activity, unknown).doLogin();
        await(() -> unknown.calls > 0);
        assertEquals("" + GameServer.UNKNOWN_TOKEN, unknown.error.getCode());
        assertEquals(2, count("enplatLogin/tokenLogin"));
    }

    @Test
    public void gameRoleLoginReportsNewAndExistingRolesAndTheRoleListHoldsThem() throws Exception {
        String uid = guestLogin().getR2Uid();
        for (R2RequestURL url : new R2RequestURL[] {R2RequestURL.GAME_CREATE_ROLE, R2RequestURL.GAME_LOGIN}) {
            Result<ResponseGameLoginData> result = new Result<>();
            R2GameAccountLogin login = new R2GameAccountLogin(app, result);
            login.setR2Uid(uid);
            login.initGameLoginData("role-1", "Knight", url == R2RequestURL.GAME_LOGIN ? "4" : "1", "s1", "");
            login.setRequestUrl(url.getUrl(app));
            assertEquals("0", async(login, result).value.getCode());
        }

        Result<ResponseRoleListData> list = new Result<>();
        R2GameRoleListRequest request = new R2GameRoleListRequest(app, list);
        request.setR2Uid(uid);
        String roles = async(request, list).value.getRoleList();
        assertTrue(roles, roles.contains("role-1") && roles.contains("Knight"));
        assertEquals(2, count("enplatGameRole/report"));
    }

    @Test
    public void aGiftCodeIsConsumedOnceAndAnUnknownOneIsRefused() throws Exception {
        rule.server().addGiftCode("GIFT-1");

        assertNotNull(rtApi("enplatCode", "sendPackageCode", "serverId", "s1", "roleId", "r1", "code", "GIFT-1").value);
        R2Error used = rtApi("enplatCode", "sendPackageCode", "serverId", "s1", "roleId", "r1", "code", "GIFT-1").error;
        R2Error unknown = rtApi("enplatCode", "sendPackageCode", "serverId", "s1", "roleId", "r1", "code", "NOPE").error;
        assertEquals("" + GameServer.USED_GIFT_CODE, used.getCode());
        assertEquals("" + GameServer.UNKNOWN_GIFT_CODE, unknown.getCode());
    }

    @Test
    public void reportPlayerReachesTheServer() throws Exception {
        Result<ResponseBaseData> result = rtApi("enplatReport", "report", "serverId", "s1", "roleId", "r1",
                "roleName", "Knight", "type", "1", "reportRid", "9", "reportRoleId", "r9", "content", "spam",
                "recordType", "1");

        assertEquals("0", result.value.getCode());
        assertEquals(1, count("enplatReport/report"));
    }

    @Test
    public void aBoundUidIsFoundByQueryUntilItIsUnbound() throws Exception {
        String uid = guestLogin().getR2Uid();
        Result<ResponseBindThirdPartyUidData> bind = new Result<>();
        async(new R2ThirdPartyUidBind(app, uid, "gp-1", "3", bind), bind);
        assertNotNull(bind.value);
        // R2SDKAPI.queryR2UidByThirdPartyUidSync
        assertEquals(uid, new R2IdsRelationshipQuery(app, "gp-1", "3", null).executeSync().getR2Uid());

        Result<ResponseUnbindThirdPartyUidData> unbind = new Result<>();
        async(new R2ThirdPartyUidUnbind(app, uid, "3", unbind), unbind);
        assertNotNull(unbind.value);
        assertEquals("", new R2IdsRelationshipQuery(app, "gp-1", "3", null).executeSync().getR2Uid());
    }

    @Test
    public void thePerEndpointFormatGetsTheSameAnswer() throws Exception {
        rule.putMetaData("R2_NEW_GAME_FLAG", null);
        ResponseLoginData perEndpoint = guestLogin();
        assertEquals(1, count("/api/login"));

        rule.putMetaData("R2_NEW_GAME_FLAG", 1000);
        assertEquals(perEndpoint.getR2Uid(), guestLogin().getR2Uid());
        assertEquals(1, count("enplatLogin/openLogin"));
    }

    @Test
    public void noReplyGivesMinus404OrCancelAndABadSignAnError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        rule.putMetaData("R2_SERVER_URL", "http://127.0.0.1:" + closedPort);
        assertEquals("-404", rtApi("enplatReport", "report", "serverId", "s1").error.getCode());
        Result<ResponseInitData> init = new Result<>();
        R2GameInit request = new R2GameInit(app, init);
        request.setRequestUrl(R2RequestURL.GAME_INIT.getUrl(app));
        assertTrue(async(request, init).cancelled);

        rule.putMetaData("R2_SERVER_URL", rule.server().baseUrl());
        rule.putMetaData("R2_APP_KEY", "not-the-app-key");
        R2Error badSign = rtApi("enplatReport", "report", "serverId", "s1").error;
        assertEquals("" + GameServer.BAD_SIGN, badSign.getCode());
    }
}
