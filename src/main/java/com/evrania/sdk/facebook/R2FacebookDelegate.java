/*
 * Wraps the Facebook SDK behind one lazily created shared instance, so callers can log in, check
 * the token and permissions, share content and handle game requests. Login and share calls either
 * answer at once from the current access token and profile, or hand off to FbUtilActivity, which
 * reports back through the given FbICallback. Friend and game-request queries each build a new
 * operation object and call its work method, and the result arrives later through the callback.
 * init passes the context to the SDK initialiser, and the other calls read SDK state such as the
 * current token and profile.
 */
package com.evrania.sdk.facebook;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.entity.FbGameRequestContent;
import com.evrania.sdk.facebook.entity.FbGameRequestInfo;
import com.evrania.sdk.facebook.entity.FbGameRequestResult;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.facebook.operation.FbDeleteGameRequest;
import com.evrania.sdk.facebook.operation.FbGetAllFriendsInGame;
import com.evrania.sdk.facebook.operation.FbGetAllReceivedGameRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Facebook Api
 */
public class R2FacebookDelegate {

    /**
     * SDK初始化
     */
    public void init(Context applicationContext) {
        FacebookSdk.sdkInitialize(applicationContext);
    }

    /**
     * 登录
     */
    public void login(Context context, FbICallback<FbUserInfo> callback) {
        // Same as calling loginWithReadPermissions with null, so only public_profile is requested.
        loginWithReadPermissions(context, null, callback);
    }

    /**
     * 登录并指定读取权限
     */
    public void loginWithReadPermissions(Context context, ArrayList<String> readPermissions, FbICallback<FbUserInfo> callback) {
        // Builds the permission list so public_profile is always present, and it goes first when
        // it has to be added: [email] becomes [public_profile, email], [email, public_profile] is
        // copied unchanged, and null or empty becomes [public_profile]. Other entries keep their
        // order and any duplicates.
        ArrayList<String> targetReadPermissions = new ArrayList<>();
        if (readPermissions != null && readPermissions.size() > 0) {
            if (!readPermissions.contains("public_profile")) {
                targetReadPermissions.add("public_profile");
            }
            targetReadPermissions.addAll(readPermissions);
        } else {
            targetReadPermissions.add("public_profile");
        }

        // A logged-in user who already holds every target permission gets onSuccess synchronously
        // on this thread, with no UI shown. Otherwise the current session is dropped and
        // FbUtilActivity runs the login flow, then reports to the callback.
        if (getCurrentUser() != null && isPermissionsGranted(targetReadPermissions)) {
            callback.onSuccess(getCurrentUser());
        } else {
            LoginManager.getInstance().logOut(); //logout if it is login before
            FbUtilActivity.launchForLoginWithReadPermissions(context, targetReadPermissions, callback);
        }
    }

    /**
     * 登录并指定写入权限
     */
    public void loginWithPublishPermissions(Context context, ArrayList<String> publishPermissions, FbICallback<FbUserInfo> callback) {
        // Unlike the read variant, no public_profile is added: the given list is copied as is, and
        // only a null or empty list falls back to publish_actions.
        ArrayList<String> targetPublishPermissions = new ArrayList<>();

        if (publishPermissions != null && publishPermissions.size() > 0) {
            targetPublishPermissions.addAll(publishPermissions);
        } else {
            targetPublishPermissions.add("publish_actions");
        }

        if (getCurrentUser() != null && isPermissionsGranted(targetPublishPermissions)) {
            callback.onSuccess(getCurrentUser());
        } else {
            LoginManager.getInstance().logOut(); //logout if it is login before
            FbUtilActivity.launchForLoginWithPublishPermissions(context, targetPublishPermissions, callback);
        }
    }

    /**
     * 是否登录成功
     */
    public boolean isLogin() {
        // Logged in means all three hold: a current token exists, it has not expired, and a
        // current profile exists. A valid token without a loaded profile counts as logged out,
        // which also makes getCurrentUser return null.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        return accessToken != null && !accessToken.isExpired() && profile != null;
    }

    /**
     * 退出登录
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * 获取当前登录用户信息
     */
    public FbUserInfo getCurrentUser() {
        // The isLogin check guarantees that both token and profile are non-null before they are
        // dereferenced. The id comes from the token and the name from the profile.
        if (isLogin()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();
            return new FbUserInfo(accessToken.getUserId(), profile.getName());
        } else {
            return null;
        }
    }

    /**
     * 指定的权限授权是否全部授权成功
     */
    public boolean isPermissionsGranted(ArrayList<String> permissions) {
        // True only when logged in and every requested permission is in the token's granted set,
        // so an empty request list yields true for a logged-in user. Extra granted permissions do
        // not matter.
        if (isLogin()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Set<String> grantedPermissions = accessToken.getPermissions();
            // the granted permissions may be null
            if (grantedPermissions != null) {
                return grantedPermissions.containsAll(permissions);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * call this to share linkContent url
     */
    public void shareLinkContent(Context context, String linkContentUrl, FbICallback<String> callback) {
        FbUtilActivity.launchForShareLinkContentUrl(context, linkContentUrl, callback);
    }

    /**
     * call this to share photo
     */
    public void sharePhoto(Context context, Bitmap bitmap, FbICallback<String> callback) {
        FbUtilActivity.launchForSharePhoto(context, bitmap, callback);
    }

    /**
     * 获取已安装游戏的好友
     */
    public void getAllFriendsInGame(FbICallback<List<FbFriendInGame>> callback) {
        // Each call gets a fresh operation object, which keeps each request's callback separate.
        // The result comes back through the callback, not as a return value.
        FbGetAllFriendsInGame fbGetAllFriendsInGame = new FbGetAllFriendsInGame();
        fbGetAllFriendsInGame.work(callback);
    }

    /**
     * 发送游戏请求
     */
    public void sendGameRequest(Context context, FbGameRequestContent fbGameRequestContent, FbICallback<FbGameRequestResult> callback) {
        FbUtilActivity.launchForSendGameRequest(context, fbGameRequestContent, callback);
    }

    /**
     * 获取收到的游戏请求
     */
    public void getAllReceivedGameRequests(FbICallback<List<FbGameRequestInfo>> callback) {
        FbGetAllReceivedGameRequests fbGetAllReceivedGameRequests = new FbGetAllReceivedGameRequests();
        fbGetAllReceivedGameRequests.work(callback);
    }

    /**
     * 删除游戏请求
     * 游戏请求返回的值的ID字段
     */
    public void deleteGameRequest(String uniqueRequestId, FbICallback<Void> callback) {
        // Expects the full id value of a received request, as returned by
        // FbGameRequestInfo.getUniqueRequestId, not the shortened requestId.
        FbDeleteGameRequest fbDeleteGameRequest = new FbDeleteGameRequest(uniqueRequestId);
        fbDeleteGameRequest.work(callback);
    }

    /**
     * Shared instance, created on the first getInstance call; the private constructor keeps other
     * code from making more.
     */
    private static R2FacebookDelegate SINGLETON = null;

    /**
     * return unique instance of R2FacebookDelegate
     */
    public static R2FacebookDelegate getInstance() {
        // Checks once without the lock for the common case, then again inside the class lock, so
        // two threads racing on first use create only one instance.
        if (SINGLETON == null) {
            synchronized (R2FacebookDelegate.class) {
                if (SINGLETON == null) {
                    SINGLETON = new R2FacebookDelegate();
                }
            }
        }
        return SINGLETON;
    }

    /**
     * private constructor to control instance
     */
    private R2FacebookDelegate() {
    }
}
