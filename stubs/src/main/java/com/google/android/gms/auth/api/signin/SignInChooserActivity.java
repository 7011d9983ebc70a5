// Stand-in for the Google account chooser that Google Play services shows on sign-in: a name field with
// Sign in and Cancel. The account id is derived from the name, so the same name is the same account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * No Google account or credential is checked: any non-blank name signs in, and the requested
 * scopes come back granted with no consent step.
 */
public class SignInChooserActivity extends Activity {
    static final String EXTRA_SCOPES = "gms.standin.scopes";
    static final String EXTRA_STATUS = "gms.standin.status";
    static final String EXTRA_MESSAGE = "gms.standin.message";
    static final String EXTRA_ID = "gms.standin.id";
    static final String EXTRA_NAME = "gms.standin.name";

    private EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Choose a Google account (stand-in)");
        root.addView(title);

        nameField = new EditText(this);
        nameField.setHint("Name");
        nameField.setSingleLine(true);
        nameField.setTag("name");
        root.addView(nameField);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setTag("sign_in");
        signIn.setOnClickListener(v -> signIn());
        root.addView(signIn);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setTag("cancel");
        cancel.setOnClickListener(v -> cancel());
        root.addView(cancel);

        setContentView(root);
    }

    private void signIn() {
        String name = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameField.setError("Enter a name");
            return;
        }
        // The id is the upper 64 bits of a name-based UUID with the sign bit cleared: a
        // non-negative decimal string, not a real account id.
        String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        String[] scopeNames = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        Set<Scope> scopes = new LinkedHashSet<>();
        if (scopeNames != null) {
            for (String scope : scopeNames) {
                scopes.add(new Scope(scope));
            }
        }
        GoogleSignIn.saveAccount(this, id, name, scopes);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_STATUS, 0).putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_NAME, name).putExtra(EXTRA_SCOPES, scopeNames));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                .putExtra(EXTRA_MESSAGE, "Sign in cancelled"));
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
