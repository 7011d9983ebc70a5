// Stand-in for the AppsFlyer Android SDK's event names (com.appsflyer): the names the trackers and
// R2AF (by field name) use.
package com.appsflyer;

public class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String LOGIN = "af_login";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String PURCHASE = "af_purchase";
}
