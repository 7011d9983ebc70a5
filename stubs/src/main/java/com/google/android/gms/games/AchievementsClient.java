// Stand-in for Google Play Games' AchievementsClient (com.google.android.gms.games): unlocked achievements
// and increments are kept per player in the app's preferences; the achievements Intent opens
// AchievementsActivity, which lists them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    static final String PREFS = "gms_games_achievements_standin";

    private final Context context;
    private final String playerId;

    AchievementsClient(Context context, String playerId) {
        this.context = context;
        this.playerId = playerId;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(context, AchievementsActivity.class)
                .putExtra(AchievementsActivity.EXTRA_PLAYER, playerId));
    }

    public void unlock(String id) {
        prefs().edit().putBoolean(playerId + "/" + id + "/unlocked", true).apply();
    }

    public void increment(String id, int numSteps) {
        SharedPreferences prefs = prefs();
        String key = playerId + "/" + id + "/steps";
        prefs.edit().putInt(key, prefs.getInt(key, 0) + numSteps).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
