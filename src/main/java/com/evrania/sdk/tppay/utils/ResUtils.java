/*
 * Maps tppay's drawable lookups and dp conversions onto the SDK's common helpers; each method
 * passes its arguments straight through and returns the helper's result unchanged.
 */
package com.evrania.sdk.tppay.utils;

import android.content.Context;

import com.evrania.sdk.common.utils.DimensionUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;

/**
 * tppay's names for the SDK's resource and dimension helpers.
 */
public class ResUtils {
    public static int getDrawableId(Context context, String name) {
        return ResourceIdUtil.getDrawableId(context, name);
    }

    public static int dip2px(Context context, int dp) {
        return DimensionUtil.dip2px(context, dp);
    }
}
