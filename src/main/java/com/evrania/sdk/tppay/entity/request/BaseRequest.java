/*
 * Builds the form body for tppay requests. getRequestParams puts twelve common device, game and
 * time fields into a fresh RequestParamsMap. It then lets the subclass add its own fields through
 * buildRequestParams and returns the map's request string. Subclasses supply their fields and the
 * URL; POST is the default method.
 */
package com.evrania.sdk.tppay.entity.request;

import android.content.Context;

import com.evrania.sdk.tppay.utils.DeviceInfoUtil;
import com.evrania.sdk.tppay.utils.RequestParamsMap;

/**
 * A tppay request: the device's common fields plus the request's own, signed by RequestParamsMap.
 */
public abstract class BaseRequest {
    private static final String _DEVICEID = "deviceid";
    private static final String _GAMEID = "gameid";
    private static final String _PLATFORM = "platform";
    private static final String _ADREF = "adref";
    private static final String _OS = "os";
    private static final String _OSVERSION = "osversion";
    private static final String _SDKVERSION = "sdkversion";
    private static final String _APPVERSION = "appversion";
    private static final String _BRAND = "brand";
    private static final String _COUNTRY = "country";
    private static final String _LANG = "lang";
    private static final String _TIMESTAMP = "timestamp";

    /**
     * Used for the device lookups here and for the subclasses' URLs.
     */
    protected Context ctx;

    public BaseRequest(Context context) {
        this.ctx = context;
    }

    protected abstract void buildRequestParams(RequestParamsMap params);

    public abstract String getRequestUrl();

    public String getRequestMethod() {
        return "POST";
    }

    /**
     * A new map on every call: RequestParamsMap signs all it holds, so a map signed once would be
     * signed again with its old sign inside.
     */
    public String getRequestParams() {
        RequestParamsMap params = new RequestParamsMap();
        params.put(_DEVICEID, DeviceInfoUtil.getDeviceid(ctx));
        params.put(_GAMEID, DeviceInfoUtil.getGameid(ctx));
        params.put(_PLATFORM, DeviceInfoUtil.getPlatform(ctx));
        params.put(_ADREF, DeviceInfoUtil.getAdref(ctx));
        params.put(_OS, DeviceInfoUtil.getOs());
        params.put(_OSVERSION, DeviceInfoUtil.getOsversion());
        params.put(_SDKVERSION, DeviceInfoUtil.getSdkversion());
        params.put(_APPVERSION, DeviceInfoUtil.getAppversion(ctx));
        params.put(_BRAND, DeviceInfoUtil.getBrand());
        params.put(_COUNTRY, DeviceInfoUtil.getCountry());
        params.put(_LANG, DeviceInfoUtil.getLang());
        // Seconds since the epoch, as text; for example, 1500 ms gives "1".
        params.put(_TIMESTAMP, (System.currentTimeMillis() / 1000) + "");
        // The hook runs after the common fields are in, so getRequestStr reads one map holding
        // both.
        buildRequestParams(params);
        return params.getRequestStr();
    }
}
