package com.evrania.sdk.common.utils;

import android.content.Context;

/**
 * The same dp to px conversion as DimensionUtil, under the name SeePWDEditText uses.
 */
public class SizeUtil {

    public static int dip2px(Context context, int dpValue) {
        return DimensionUtil.dip2px(context, dpValue);
    }
}
