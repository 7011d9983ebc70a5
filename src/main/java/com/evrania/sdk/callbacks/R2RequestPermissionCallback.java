/*
 * Callback that receives the set of granted permissions, or a denial that carries no details.
 */
package com.evrania.sdk.callbacks;

import java.util.HashSet;

public interface R2RequestPermissionCallback {

    void onGranted(HashSet<String> grantedPermission);

    void onDenied();
}
