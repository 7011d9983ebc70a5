/*
 * A single shared GoogleGamesError with code -4. Its fields are final, so every receiver sees the
 * same code and message.
 */
package com.evrania.sdk.google.games.constants;

import com.evrania.sdk.google.games.entity.GoogleGamesError;

public class R2GMSConstants {

    public static final GoogleGamesError GOOGLE_PLAY_SERVICE_NOT_AVAILABLE_ERROR =
            new GoogleGamesError(-4, "Google Play Services is not available");
}
