package com.evrania.sdk.tppay.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds request parameters sorted by key and turns them into a signed, URL-encoded form string:
 * getRequestStr first adds a sign entry, an MD5 hex of all values joined in key order plus a fixed
 * suffix, then joins every pair as key=value with '&'.
 */
public class RequestParamsMap extends TreeMap<String, String> {
    private static final long serialVersionUID = -7665561539811646544L;

    @Override
    public String put(String key, String value) {
        // Null or empty values are dropped instead of stored, and "" is returned in place of the
        // previous value.
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        return super.put(key, value);
    }

    public String getRequestStr() {
        String result = "";

        sign();

        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> set = this.entrySet();
        try {
            for (Map.Entry<String, String> entry : set) {
                // Only values are URL-encoded; e.g. {a=1, b=x y} gives "a=1&b=x+y&sign=…" since
                // "sign" sorts after "b".
                query.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8") + "&");
            }

            // Strips the trailing '&'; an empty map leaves the result as "".
            if (query.length() > 1) {
                query.deleteCharAt(query.length() - 1);
                result = query.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    private void sign() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : this.entrySet()) {
            sb.append(entry.getValue());
        }
        String signstring = sb.toString();

        if(!TextUtils.isEmpty(signstring)){
            this.put("sign", MessageDigestHelper.MD5_DIGEST_HEX(signstring + "YOUR_SIGN_KEY").toLowerCase(Locale.US));
        }
    }
}
