/*
 * Maps a resource name to its numeric id through Resources.getIdentifier, with one getter per
 * resource type. Each getter fixes the type string and shares one lookup, which also gives 0 for
 * an empty name or any exception.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package. Every method returns 0 when the context is
 * null or the resource is missing.
 */
public class ResourceIdUtil {

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null || "".equals(name)) {
            return 0;
        }
        try {
            // getIdentifier resolves names at run time, so a resource can be found without a
            // compiled reference; it returns 0 itself when nothing matches.
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAttrsId(Context context, String name) {
        return getIdentifier(context, name, "attr");
    }
}
