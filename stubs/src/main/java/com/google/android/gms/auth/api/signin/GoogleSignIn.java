// Stand-in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin): keeps the
// last signed-in account in the app's own preferences, where the stand-in chooser records it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String PREFS = "gms_signin_standin";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String name : prefs.getString("scopes", "").split(" ")) {
            if (!name.isEmpty()) {
                scopes.add(new Scope(name));
            }
        }
        // The account holds only id, display name and scopes; a Play services account also carries
        // an email and, when requested, an ID token.
        return new GoogleSignInAccount(id, prefs.getString("name", null), scopes);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    /** Records a sign-in; a new sign-in of the same account adds the scopes it grants. */
    static void saveAccount(Context context, String id, String name, Set<Scope> scopes) {
        GoogleSignInAccount last = getLastSignedInAccount(context);
        Set<Scope> all = new LinkedHashSet<>(scopes);
        if (last != null && id.equals(last.getId())) {
            all.addAll(last.getGrantedScopes());
        }
        StringBuilder text = new StringBuilder();
        for (Scope scope : all) {
            text.append(scope.getScopeUri()).append(' ');
        }
        prefs(context).edit().putString("id", id).putString("name", name)
                .putString("scopes", text.toString().trim()).commit();
    }

    static void clearAccount(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
