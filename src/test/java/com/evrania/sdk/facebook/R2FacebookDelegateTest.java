package com.evrania.sdk.facebook;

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

import com.evrania.sdk.common.utils.NickNameUtils;
import com.evrania.sdk.facebook.FbScreens.Outcome;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.entity.FbGameRequestContent;
import com.evrania.sdk.facebook.entity.FbGameRequestInfo;
import com.evrania.sdk.facebook.entity.FbGameRequestResult;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.StandInGraph;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class R2FacebookDelegateTest {

    private Activity game;
    private R2FacebookDelegate facebook;

    @Before
    public void setUp() {
        LoginManager.getInstance().logOut();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        facebook = R2FacebookDelegate.getInstance();
        facebook.init(game.getApplicationContext());
    }

    @Test
    public void loginSignsInThroughTheScreenAndKeepsTheName() {
        Outcome<FbUserInfo> login = new Outcome<>();
        facebook.login(game, login);
        FbUtilActivity host = openFbUtil();
        FbScreens.answerSignIn(host, "Ann Login");
        await(login::done);

        String id = StandInGraph.signIn("Ann Login");
        assertEquals(id, login.result.getUserId());
        assertEquals("Ann Login", login.result.getName());
        assertTrue(host.isFinishing());
        assertTrue(facebook.isLogin());
        // What R2SDK.getFacebookName and the manage screen read.
        assertEquals("Ann Login", NickNameUtils.getFbNickname(game, id));

        // Signed in with every permission asked: the next login needs no screen.
        Outcome<FbUserInfo> again = new Outcome<>();
        facebook.login(game, again);
        assertEquals(id, again.result.getUserId());
    }

    @Test
    public void cancelInTheSignInScreenReportsCancel() {
        Outcome<FbUserInfo> login = new Outcome<>();
        facebook.login(game, login);
        FbUtilActivity host = openFbUtil();
        FbScreens.answerSignIn(host, null);
        await(login::done);

        assertTrue(login.cancelled);
        assertTrue(host.isFinishing());
        assertFalse(facebook.isLogin());
    }

    @Test
    public void sharingALinkOrAPhotoGivesThePostIdAndCancelReportsCancel() {
        String me = signedIn("Sam Share");

        Outcome<String> link = new Outcome<>();
        facebook.shareLinkContent(game, "https://example.com/game", link);
        openFbUtil();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(link.result.startsWith(me + "_"));

        Outcome<String> photo = new Outcome<>();
        facebook.sharePhoto(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), photo);
        openFbUtil();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(photo.result.startsWith(me + "_"));
        assertFalse(photo.result.equals(link.result));

        Outcome<String> cancelled = new Outcome<>();
        facebook.shareLinkContent(game, "https://example.com/game", cancelled);
        FbUtilActivity host = openFbUtil();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.cancelled);
        assertTrue(host.isFinishing());
    }

    @Test
    public void friendsInGameComeBackFromEveryPage() {
        // More friends than one page (50) holds.
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            expected.add(StandInGraph.signIn("Friend " + i));
        }
        String me = signedIn("Fay Friends");

        Outcome<List<FbFriendInGame>> friends = new Outcome<>();
        facebook.getAllFriendsInGame(friends);
        await(friends::done);

        Set<String> ids = new HashSet<>();
        for (FbFriendInGame friend : friends.result) {
            ids.add(friend.getUserId());
            assertEquals(StandInGraph.nameOf(friend.getUserId()), friend.getName());
            assertEquals("https://graph.facebook.com/" + friend.getUserId() + "/picture", friend.getImage());
        }
        assertTrue(ids.containsAll(expected));
        assertFalse(ids.contains(me));
        assertEquals(StandInGraph.friendsOf(me).size(), friends.result.size());
    }

    @Test
    public void aGameRequestIsSentListedAndDeleted() {
        String bob = StandInGraph.signIn("Bob Requests");
        String ann = signedIn("Ann Requests");

        Outcome<FbGameRequestResult> sent = new Outcome<>();
        facebook.sendGameRequest(game, new FbGameRequestContent(FbGameRequestContent.APP_USERS,
                "Play with me", "Invite", "gift:7"), sent);
        openFbUtil();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sent.result.getRecipients().contains(bob));

        signedIn("Bob Requests");
        FbGameRequestInfo received = null;
        for (FbGameRequestInfo info : receivedRequests()) {
            if (sent.result.getRequestId().equals(info.getRequestId())) {
                received = info;
            }
        }
        assertEquals("Play with me", received.getMessage());
        assertEquals("gift:7", received.getData());
        assertEquals(ann, received.getSender().getUserId());
        assertEquals(bob, received.getRecipient().getUserId());

        Outcome<Void> deleted = new Outcome<>();
        facebook.deleteGameRequest(received.getUniqueRequestId(), deleted);
        await(deleted::done);
        assertTrue(deleted.success);
        for (FbGameRequestInfo info : receivedRequests()) {
            assertFalse(info.getUniqueRequestId().equals(received.getUniqueRequestId()));
        }

        // Deleting it again: the Graph error comes back with its code prefixed by 77.
        Outcome<Void> again = new Outcome<>();
        facebook.deleteGameRequest(received.getUniqueRequestId(), again);
        await(again::done);
        assertEquals(77100, again.error.getCode());
    }

    private List<FbGameRequestInfo> receivedRequests() {
        Outcome<List<FbGameRequestInfo>> list = new Outcome<>();
        facebook.getAllReceivedGameRequests(list);
        await(list::done);
        return new ArrayList<>(list.result);
    }

    @Test
    public void logoutDropsTheTokenAndTheProfile() {
        signedIn("Lou Logout");
        assertTrue(facebook.isLogin());

        facebook.logout();

        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());
        assertFalse(facebook.isLogin());
    }
}
