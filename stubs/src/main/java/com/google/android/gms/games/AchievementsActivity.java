// Stand-in for Google Play Games' achievements screen: lists the player's unlocked achievements and
// step counts, with a Close button.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lists only this player's unlocked or incremented achievements, by id and in key order, unlike
 * the Play Games screen, which also shows locked achievements with their names.
 */
public class AchievementsActivity extends Activity {
    static final String EXTRA_PLAYER = "gms.standin.player";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Achievements (stand-in)");
        root.addView(title);

        String prefix = getIntent().getStringExtra(EXTRA_PLAYER) + "/";
        Map<String, ?> all = new TreeMap<>(getSharedPreferences(AchievementsClient.PREFS, Context.MODE_PRIVATE).getAll());
        int shown = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                continue;
            }
            String rest = entry.getKey().substring(prefix.length());
            String id = rest.substring(0, rest.lastIndexOf('/'));
            TextView row = new TextView(this);
            row.setText(rest.endsWith("/unlocked") ? id + ": unlocked" : id + ": " + entry.getValue() + " steps");
            root.addView(row);
            shown++;
        }
        if (shown == 0) {
            TextView none = new TextView(this);
            none.setText("No achievements yet");
            root.addView(none);
        }

        Button close = new Button(this);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }
}
