// Stand-in for Google Play Games' PlayersClient (com.google.android.gms.games): the current player is the
// signed-in account under a player id of its own.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Builds the player id from the account id, unlike Play Games, which gets the player id from
     * its games service.
     */
    static String playerId(GoogleSignInAccount account) {
        return "g" + account.getId();
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null || account.getId() == null) {
            return Tasks.forException(new IllegalStateException("Not signed in to Google Play Games"));
        }
        final String id = playerId(account);
        final String name = account.getDisplayName();
        return Tasks.forResult(new Player() {
            @Override
            public String getDisplayName() {
                return name;
            }

            @Override
            public String getPlayerId() {
                return id;
            }
        });
    }
}
