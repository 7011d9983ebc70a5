/*
 * Tests how FbGraphResponseUtil turns Graph responses into FbGraphResponse errors, and how FbLogin
 * treats a profile answer without an id. A Graph error code is expected to get a 77 prefix when
 * the result still fits in an int. A response with neither JSON nor an error, and a null response,
 * each get their own negative code. A list of pages fails as a whole when any one page failed.
 */
package com.evrania.sdk.facebook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrania.sdk.facebook.FbScreens.Outcome;
import com.evrania.sdk.facebook.FbUtilActivity;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.facebook.operation.FbLogin;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FbGraphResponseTest {

    /**
     * The response has no JSON and only an error with the given code, which is what the error
     * mapping reads.
     */
    private static GraphResponse failed(int code) {
        return new GraphResponse(null, null, new FacebookRequestError(code, "OAuthException", "bad token"));
    }

    @Test
    public void aResponseWithoutJsonGivesItsErrorOrAnErrorOfItsOwn() {
        // 190 becomes 77190, and -1 becomes -771: the prefix goes after the sign and before the
        // digits.
        assertEquals(77190, FbGraphResponseUtil.getFbGraphResponse(failed(190)).getError().getCode());
        assertEquals(-771, FbGraphResponseUtil.getFbGraphResponse(failed(-1)).getError().getCode());
        // Too long for an int with the prefix: the code stays as it was.
        assertEquals(99999999, FbGraphResponseUtil.getFbGraphResponse(failed(99999999)).getError().getCode());
        // With neither JSON nor an error the result is -7004, and for a null response it is -7005.
        assertEquals(-7004, FbGraphResponseUtil.getFbGraphResponse(new GraphResponse(null, null, null))
                .getError().getCode());
        assertEquals(-7005, FbGraphResponseUtil.getFbGraphResponse((GraphResponse) null).getError().getCode());
    }

    @Test
    public void aFailingPageFailsTheWholeList() throws Exception {
        GraphResponse page = new GraphResponse(null, new JSONObject("{\"data\":[{\"id\":\"1\"}]}"), null);

        // The second page's error 4 becomes 774. The first page's JSON is dropped as well, so
        // getResponseJSONs is null.
        FbGraphResponse response = FbGraphResponseUtil.getFbGraphResponse(Arrays.asList(page, failed(4)));

        assertEquals(774, response.getError().getCode());
        assertNull(response.getResponseJSONs());
    }

    @Test
    public void aProfileWithoutAnIdIsAnError() throws Exception {
        Outcome<FbUserInfo> login = new Outcome<>();
        FbCallbackRegister.getInstance().registerLoginCallback(login);
        FbUtilActivity host = Robolectric.buildActivity(FbUtilActivity.class).setup().get();
        FbLogin fbLogin = new FbLogin(host, null, false);

        // The /me answer FbLogin parses once its profile request returns.
        FbGraphResponse me = FbGraphResponseUtil.getFbGraphResponse(
                new GraphResponse(null, new JSONObject("{\"name\":\"No Id\"}"), null));
        // The parse step is called by reflection with a ready-made /me answer instead of a real
        // profile request. Any error it finds reaches the login callback registered above.
        ReflectionHelpers.callInstanceMethod(fbLogin, "parseFbGraphResponse",
                ClassParameter.from(FbGraphResponse.class, me));

        // A profile with a name but no id must give error -7006.
        assertEquals(-7006, login.error.getCode());
    }
}
