/*
 * Runs the SDK's Facebook features the way a game calls them: login, binding, sharing, friend
 * lists, game requests and logout. Each job opens FbUtilActivity, and the FbScreens helpers open
 * that activity and answer its sign-in or dialog buttons. StandInGraph supplies the Facebook user
 * ids that the results are checked against. GameServerRule provides the game server, whose
 * received request paths show whether a job reached it. setUp logs out of Facebook so no test
 * inherits a signed-in user.
 */
package com.evrania.sdk;

import static com.evrania.sdk.facebook.FbScreens.answerSignIn;
import static com.evrania.sdk.facebook.FbScreens.await;
import static com.evrania.sdk.facebook.FbScreens.openFbUtil;
import static com.evrania.sdk.facebook.FbScreens.press;
import static com.evrania.sdk.facebook.FbScreens.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.facebook.FbScreens.Outcome;
import com.evrania.sdk.facebook.FbUtilActivity;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.entity.FbGameRequestContent;
import com.evrania.sdk.facebook.entity.FbGameRequestInfo;
import com.evrania.sdk.facebook.entity.FbGameRequestResult;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.StandInGraph;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The Facebook jobs, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class R2SDKFacebookTest {

    @Rule
    public GameServerRule server = new GameServerRule();

    private Activity game;

    @Before
    public void setUp() {
        // Clears any token or profile left by an earlier test, because the LoginManager instance
        // is shared.
        LoginManager.getInstance().logOut();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records what an R2Callback was told. */
    private static final class Login implements R2Callback<ResponseLoginData> {
        /**
         * At most one of these is expected to be set. done() treats any of the three as the end of
         * the login.
         */
        ResponseLoginData result;
        R2Error error;
        boolean cancelled;

        @Override
        public void onSuccess(ResponseLoginData result) {
            this.result = result;
        }

        @Override
        public void onError(R2Error error) {
            this.error = error;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }

        boolean done() {
            // This is the condition await polls, so a login that never calls back times out the
            // test.
            return result != null || error != null || cancelled;
        }
    }

    @Test
    public void facebookLoginLogsInToTheGameServerWithTheFacebookId() {
        Login login = new Login();
        R2SDKAPI.getInstance().loginWithFacebookUid(game, login);
        // Answers the Facebook sign-in in the opened FbUtilActivity as the named user.
        answerSignIn(openFbUtil(), "Lena Login");
        await(login::done);

        // The game login's Facebook uid must equal the id StandInGraph gives for the same name.
        assertEquals(StandInGraph.signIn("Lena Login"), login.result.getFBUid());
        // received() lists the request paths the game server got. The login must have reached
        // openLogin.
        assertTrue(server.server().received().contains("enplatLogin/openLogin"));
    }

    @Test
    public void cancelInTheFacebookSignInCancelsTheLogin() {
        Login login = new Login();
        R2SDKAPI.getInstance().loginWithFacebookUid(game, login);
        // A null answer cancels the sign-in.
        answerSignIn(openFbUtil(), null);
        await(login::done);

        assertTrue(login.cancelled);
        // A cancelled sign-in never reaches the game server.
        assertFalse(server.server().received().contains("enplatLogin/openLogin"));
    }

    @Test
    public void bindingFacebookBindsTheIdAndTheManageScreenShowsTheName() {
        // A guest account, logged in: the bind goes to the logged-in account.
        final ResponseLoginData[] guest = new ResponseLoginData[1];
        // The callback takes (code, msg, data). The array lets the lambda store the guest login's
        // data.
        R2SDKAPI.getInstance().login(game, (c, msg, data) -> guest[0] = data);
        await(() -> guest[0] != null);
        String r2Uid = guest[0].getR2Uid();

        final ResponseBindThirdPartyUidData[] bound = new ResponseBindThirdPartyUidData[1];
        // The code stays 0 until the bind's callback runs, which is what the await below waits
        // for.
        final int[] code = {0};
        R2SDKAPI.getInstance().bindFacebook(game, r2Uid, (c, msg, data) -> {
            code[0] = c;
            bound[0] = data;
        });
        answerSignIn(openFbUtil(), "Bea Bind");
        await(() -> code[0] != 0);

        String fbId = StandInGraph.signIn("Bea Bind");
        // 200 is the success code the bind reports.
        assertEquals(200, code[0]);
        assertEquals(fbId, bound[0].getInputTPUid());
        // The bind reports third-party type "2" for this Facebook id.
        assertEquals("2", bound[0].getInputTPType());
        // The manage screen's name lookup returns the Facebook name of the bound id.
        assertEquals("Bea Bind", R2SDK.getFacebookName(game, fbId));
    }

    @Test
    public void sharingALinkOrAPhotoGivesThePostIdAndCancelReportsCancel() {
        String me = signedIn("Sam Share");

        Outcome<String> link = new Outcome<>();
        R2SDK.shareLinkContent(game, "https://example.com/game", link);
        openFbUtil();
        // The positive button confirms the share dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        // A post id is the sharer's user id, then "_", then a suffix.
        assertTrue(link.result.startsWith(me + "_"));

        Outcome<String> photo = new Outcome<>();
        R2SDK.sharePhoto(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), photo);
        openFbUtil();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(photo.result.startsWith(me + "_"));
        // Each share gets its own post id.
        assertFalse(photo.result.equals(link.result));

        Outcome<String> cancelled = new Outcome<>();
        R2SDK.shareLinkContent(game, "https://example.com/game", cancelled);
        FbUtilActivity host = openFbUtil();
        // The negative button cancels the share.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.cancelled);
        // The host activity finishes on cancel as well as on success.
        assertTrue(host.isFinishing());
    }

    @Test
    public void friendsInGameComeBackFromEveryPage() {
        // More friends than one page (50) holds.
        Set<String> expected = new HashSet<>();
        // Sixty friends fill one 50-friend page and spill 10 onto a second. All 60 are expected
        // back.
        for (int i = 0; i < 60; i++) {
            expected.add(StandInGraph.signIn("Friend " + i));
        }
        String me = signedIn("Fay Friends");

        Outcome<List<FbFriendInGame>> friends = new Outcome<>();
        R2SDK.getAllFriendsInGame(game, friends);
        await(friends::done);

        Set<String> ids = new HashSet<>();
        for (FbFriendInGame friend : friends.result) {
            ids.add(friend.getUserId());
            // Each friend carries the StandInGraph name and a Graph picture URL built from the
            // user id.
            assertEquals(StandInGraph.nameOf(friend.getUserId()), friend.getName());
            assertEquals("https://graph.facebook.com/" + friend.getUserId() + "/picture", friend.getImage());
        }
        assertTrue(ids.containsAll(expected));
        // The signed-in user is left out of the friend list.
        assertFalse(ids.contains(me));
        assertEquals(StandInGraph.friendsOf(me).size(), friends.result.size());
    }

    @Test
    public void aGameRequestIsSentListedAndDeleted() {
        String bob = StandInGraph.signIn("Bob Requests");
        String ann = signedIn("Ann Requests");

        Outcome<FbGameRequestResult> sent = new Outcome<>();
        // Sends to app users with the message "Play with me" and the data "gift:7". The receiver's
        // copy is checked for both.
        R2FacebookApi.sendGameRequest(game, new FbGameRequestContent(FbGameRequestContent.APP_USERS,
                "Play with me", "Invite", "gift:7"), sent);
        openFbUtil();
        press(DialogInterface.BUTTON_POSITIVE);
        // The result lists the recipients, which must include Bob.
        assertTrue(sent.result.getRecipients().contains(bob));

        // Switches to Bob so the received-requests call reads his inbox.
        signedIn("Bob Requests");
        FbGameRequestInfo received = null;
        for (FbGameRequestInfo info : receivedRequests()) {
            // Matches by request id, so other requests in the inbox are ignored. If nothing
            // matches, received stays null and the next line fails.
            if (sent.result.getRequestId().equals(info.getRequestId())) {
                received = info;
            }
        }
        assertEquals("Play with me", received.getMessage());
        assertEquals("gift:7", received.getData());
        assertEquals(ann, received.getSender().getUserId());
        assertEquals(bob, received.getRecipient().getUserId());

        Outcome<Void> deleted = new Outcome<>();
        // Deletion uses the unique request id, not the request id.
        R2FacebookApi.deleteGameRequest(received.getUniqueRequestId(), deleted);
        await(deleted::done);
        assertTrue(deleted.success);
        for (FbGameRequestInfo info : receivedRequests()) {
            // After the delete, no received request carries that unique id.
            assertFalse(info.getUniqueRequestId().equals(received.getUniqueRequestId()));
        }

        // Deleting it again: the Graph error comes back with its code prefixed by 77.
        Outcome<Void> again = new Outcome<>();
        R2FacebookApi.deleteGameRequest(received.getUniqueRequestId(), again);
        await(again::done);
        // A Graph error code of 100 arrives as 77100.
        assertEquals(77100, again.error.getCode());
    }

    private List<FbGameRequestInfo> receivedRequests() {
        Outcome<List<FbGameRequestInfo>> list = new Outcome<>();
        R2FacebookApi.getAllReceivedGameRequests(list);
        await(list::done);
        // Copies the result into a new list before returning it.
        return new ArrayList<>(list.result);
    }

    @Test
    public void logoutDropsTheFacebookTokenAndProfile() {
        signedIn("Lou Logout");
        // The account-level Facebook logout clears both the access token and the profile.
        R2SDKAPI.getInstance().logoutFacebookAccount();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());

        signedIn("Lou Logout");
        // The SDK's general logout also signs Facebook out, leaving R2FacebookApi reporting no
        // login.
        R2SDK.logout(game);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());
        assertFalse(R2FacebookApi.isLogin());
    }
}
