// Stand-in for the Facebook Android SDK's LoginManager: not the real SDK. It opens the stand-in
// sign-in screen (com.facebook.FacebookActivity) for a result; the result, handed on by the
// activity's CallbackManager, sets the current AccessToken and Profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.StandInGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * Opens a local sign-in screen instead of the Facebook app or web login, and grants exactly the
 * requested permissions; neither login method checks read against publish permissions, whereas the
 * SDK throws a FacebookException for the wrong kind.
 */
public class LoginManager {

    private static final int SIGN_IN_REQUEST_CODE = 0x4642;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(SIGN_IN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return;
            }
            String name = data.getStringExtra(FacebookActivity.EXTRA_NAME);
            String userId = StandInGraph.signIn(name);
            AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                    userId, new HashSet<>(data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS)));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(StandInGraph.nameOf(userId)));
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        openSignIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        openSignIn(activity, permissions);
    }

    private void openSignIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
    }
}
