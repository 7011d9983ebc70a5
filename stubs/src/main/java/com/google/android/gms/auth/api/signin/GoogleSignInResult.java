// Stand-in for Google Play services' GoogleSignInResult (com.google.android.gms.auth.api.signin): read
// from the result Intent of the stand-in chooser (SignInChooserActivity).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** Null when the Intent does not come from the chooser (e.g. no data at all). */
    public static GoogleSignInResult fromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInChooserActivity.EXTRA_STATUS)) {
            return null;
        }
        int code = data.getIntExtra(SignInChooserActivity.EXTRA_STATUS, 8);
        if (code != 0) {
            return new GoogleSignInResult(null, new Status(code, data.getStringExtra(SignInChooserActivity.EXTRA_MESSAGE)));
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        String[] names = data.getStringArrayExtra(SignInChooserActivity.EXTRA_SCOPES);
        if (names != null) {
            for (String name : names) {
                scopes.add(new Scope(name));
            }
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(SignInChooserActivity.EXTRA_ID),
                data.getStringExtra(SignInChooserActivity.EXTRA_NAME), scopes);
        return new GoogleSignInResult(account, new Status(0, null));
    }

    /**
     * Also demands an account, unlike Play services, whose isSuccess checks the status alone.
     */
    public boolean isSuccess() {
        return status.isSuccess() && account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
