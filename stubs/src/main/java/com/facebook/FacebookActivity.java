// Stand-in for Facebook's sign-in screen (not the real SDK's activity): a name field with Sign in
// and Cancel. Its result goes back to the stand-in LoginManager through the CallbackManager; the
// user id is derived from the name.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FacebookActivity extends Activity {

    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PERMISSIONS = "permissions";

    /** View ids of the screen, which is built in code. */
    public static final int NAME_FIELD_ID = 0x7f0f0001;
    public static final int SIGN_IN_BUTTON_ID = 0x7f0f0002;
    public static final int CANCEL_BUTTON_ID = 0x7f0f0003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Sign in to Facebook (stand-in)\nThe app asks for: " + permissions);
        final EditText name = new EditText(this);
        name.setId(NAME_FIELD_ID);
        name.setHint("Your name");
        name.setSingleLine();
        Button signIn = new Button(this);
        signIn.setId(SIGN_IN_BUTTON_ID);
        signIn.setText("Sign in");
        Button cancel = new Button(this);
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setText("Cancel");
        layout.addView(title);
        layout.addView(name);
        layout.addView(signIn);
        layout.addView(cancel);
        setContentView(layout);

        signIn.setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                name.setError("Enter a name");
                return;
            }
            Intent result = new Intent();
            result.putExtra(EXTRA_NAME, text);
            result.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
            setResult(RESULT_OK, result);
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
