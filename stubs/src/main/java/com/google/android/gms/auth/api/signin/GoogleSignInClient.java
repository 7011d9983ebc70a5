// Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin): the
// sign-in Intent opens the stand-in chooser; signOut forgets the last account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] scopes = new String[options.scopes.size()];
        int i = 0;
        for (Scope scope : options.scopes) {
            scopes[i++] = scope.getScopeUri();
        }
        return new Intent(context, SignInChooserActivity.class).putExtra(SignInChooserActivity.EXTRA_SCOPES, scopes);
    }

    /**
     * Returns an already completed task after clearing the stored account; Play services completes
     * sign-out asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.clearAccount(context);
        return Tasks.forResult(null);
    }
}
