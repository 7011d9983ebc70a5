/*
 * Static helpers around Google Play services: a check that the services are usable on the device,
 * and builders for a plain Google account sign-in client, a Games sign-in client and an
 * achievements client. Both sign-in builders catch any exception and then return null, so callers
 * must null-check. The achievements builder does not catch, and it relies on an account left by an
 * earlier sign-in.
 */
package com.evrania.sdk.google.games.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;

public class GoogleGamesUtil {
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;

        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
            // Only SUCCESS counts; any other status code leaves the result false, as does an
            // exception thrown by the check.
            if (resultCode == ConnectionResult.SUCCESS) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static GoogleSignInClient buildGoogleAccountSignInClient(Activity context, final String webClientId) {
        GoogleGamesLogger.d("GoogleGamesUtil.buildGoogleAccountSignInClient(...) called");

        GoogleSignInClient signInClient = null;
        try {
            GoogleSignInOptions gso = null;
            // A non-empty web client id adds an ID token request; null or empty falls back to
            // plain default sign-in without a token.
            if (!TextUtils.isEmpty(webClientId)) {
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).build();
            } else {
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            }
            signInClient = GoogleSignIn.getClient(context, gso);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signInClient;
    }

    public static GoogleSignInClient buildGoogleGamesSignInClient(Activity context){
        GoogleGamesLogger.d("GoogleGamesUtil.buildSignInClient(...) called");
        try{
            // Uses the default Games sign-in options with the lite Games scope added.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES_LITE).build());
            if(signInClient != null){
                return signInClient;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static AchievementsClient buildAchievementsClient(final Activity context){
        GoogleGamesLogger.d("GoogleGamesUtil buildAchievementsClient() called");
        // Passes whatever account getLastSignedInAccount reports, and any exception reaches the
        // caller, unlike in the sign-in builders.
        return Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context));
    }
}
