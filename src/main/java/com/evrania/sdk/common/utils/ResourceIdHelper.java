/*
 * Looks up Android resource ids by name by reading static fields of the app's generated R classes.
 * One instance, built from the first context's package name, loads the layout, drawable, string
 * and id classes once; any that can't be loaded stay null, and every lookup on them returns 0.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;

/**
 * 根据资源名称获取资源id工具类
 */
public class ResourceIdHelper {

    private String mPackageName = "";
    private Class<?> mLayout = null;
    private Class<?> mDrawable = null;
    private Class<?> mId = null;
    private Class<?> mString = null;

    private static volatile ResourceIdHelper instance;

    private ResourceIdHelper(String pkname) {
        mPackageName = pkname;
        init();
    }

    /**
     * Double-checked locking on the volatile field creates one instance; later contexts are
     * ignored, so the package name is fixed by the first caller.
     */
    public static ResourceIdHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceIdHelper.class) {
                if (instance == null) {
                    instance = new ResourceIdHelper(context.getPackageName());
                }
            }
        }
        return instance;
    }

    /**
     * Each class is loaded in its own try so one missing R class doesn't stop the others; the $ is
     * needed because these are nested classes, e.g. package + ".R$layout".
     */
    private void init() {
        try {
            mLayout = Class.forName(mPackageName + ".R$layout");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            mLayout = null;
        }

        try {
            mDrawable = Class.forName(mPackageName + ".R$drawable");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            mDrawable = null;
        }

        try {
            mString = Class.forName(mPackageName + ".R$string");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            mString = null;
        }

        try {
            mId = Class.forName(mPackageName + ".R$id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            mId = null;
        }
    }


    private int getResourceId(Class<?> resClass, String name) {
        // 0 is returned for a null class, an empty name or a missing field, and is never a valid
        // resource id.
        int resId = 0;

        if (null == resClass || null == name || "".equals(name)) {
            return resId;
        }

        try {
            // The fields are static, so the argument to getInt is ignored; e.g.
            // getLayoutId("main") reads R$layout.main.
            resId = resClass.getField(name).getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    public int getStringId(String name) {
        return getResourceId(mString, name);
    }

    public int getLayoutId(String name) {
        return getResourceId(mLayout, name);
    }

    public int getId(String name) {
        return getResourceId(mId, name);
    }

    public int getDrawableId(String name) {
        return getResourceId(mDrawable, name);
    }
}
