// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin): the
// scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    /**
     * Asks for email too, which the Play services default leaves out until requestEmail() is
     * called; the real default covers only id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(scopes(new Scope("openid"), new Scope("profile"), new Scope("email")), null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(scopes(new Scope("https://www.googleapis.com/auth/games_lite")), null);

    final Set<Scope> scopes;
    final String idTokenClientId;

    private GoogleSignInOptions(Set<Scope> scopes, String idTokenClientId) {
        this.scopes = Collections.unmodifiableSet(scopes);
        this.idTokenClientId = idTokenClientId;
    }

    private static Set<Scope> scopes(Scope... scopes) {
        Set<Scope> set = new LinkedHashSet<>();
        Collections.addAll(set, scopes);
        return set;
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            idTokenClientId = options.idTokenClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            Collections.addAll(scopes, more);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, idTokenClientId);
        }
    }
}
