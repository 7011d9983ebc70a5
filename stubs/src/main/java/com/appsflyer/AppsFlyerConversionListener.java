// Stand-in for the AppsFlyer Android SDK's conversion listener (com.appsflyer); the stand-in
// AppsFlyerLib keeps it and reports no attribution.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
