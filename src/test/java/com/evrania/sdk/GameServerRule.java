package com.evrania.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.evrania.sdk.config.R2Constants;
import com.evrania.stub.gameserver.GameServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game-server stand-in on a free local port with the manifest's app key, points the
 * SDK's R2_SERVER_URL meta-data at it, and stops it after the test.
 */
public class GameServerRule extends ExternalResource {
    private GameServer server;

    @Override
    protected void before() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        // A device always has an android id (sent as deviceId); Robolectric's has none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        server = new GameServer(0, R2Constants.getAppKey(context));
        server.start();
        putMetaData("R2_SERVER_URL", server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public GameServer server() {
        return server;
    }

    /**
     * Changes one manifest meta-data value for this test; null removes it.
     */
    public void putMetaData(String key, Object value) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        if (value == null) {
            metaData.remove(key);
        } else if (value instanceof Integer) {
            metaData.putInt(key, (Integer) value);
        } else {
            metaData.putString(key, String.valueOf(value));
        }
    }
}
