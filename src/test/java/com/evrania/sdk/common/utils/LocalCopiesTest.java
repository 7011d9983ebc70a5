package com.evrania.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.evrania.sdk.config.R2Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guest id and the login token have a copy outside the app's files, which brings them back
 * when the app's own file is lost (the guest id only with storage access).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCopiesTest {

    @Test
    public void externalCopiesRestoreTheTokenAndWithStorageAccessTheGuestId() {
        Application app = RuntimeEnvironment.getApplication();
        R2NewTempLoginUtil.saveTempLoginId(app, "guest-1");
        AppFileHelper.deleteContent(app, R2Constants.getUnEncryptedNewTempLoginIdSaveName());
        assertNull(R2NewTempLoginUtil.getTempLoginId(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        R2NewTempLoginUtil.saveTempLoginId(app, "guest-2");
        R2NewLoginTokenUtil.saveOrUpdateLoginToken(app, "token-2");
        AppFileHelper.deleteContent(app, R2Constants.getUnEncryptedNewTempLoginIdSaveName());
        AppFileHelper.deleteContent(app, R2Constants.getNewTokenSaveName());

        assertEquals("guest-2", R2NewTempLoginUtil.getTempLoginId(app));
        assertEquals("token-2", R2LoginTokenUtil.getLoginToken(app));
        assertEquals("guest-2", AppFileHelper.getContent(app, R2Constants.getUnEncryptedNewTempLoginIdSaveName()));
    }
}
