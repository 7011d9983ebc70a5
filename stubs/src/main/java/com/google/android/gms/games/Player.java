// Stand-in for Google Play Games' Player (com.google.android.gms.games).
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();

    String getPlayerId();
}
