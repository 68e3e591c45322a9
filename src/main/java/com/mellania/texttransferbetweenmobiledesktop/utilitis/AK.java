/*
 * Stores and reads strings, ints and booleans in a private SharedPreferences file whose name is
 * held in mHiddenTessla and set by the native storeDataApplication method. The "Native" library is
 * loaded when the class initializes, before any instance method can run. Most accessors call
 * storeDataApplication first, but setString, setInteger, getString, getInteger and getBoolean do
 * not, and rely on an earlier call having set the name.
 */
package com.mellania.texttransferbetweenmobiledesktop.utilitis;

import android.content.Context;

public class AK {
    // Preference file name, filled in by the native library
    private String mHiddenTessla;
    /**
     * Static, so every AK instance shares the last context given to the constructor or to
     * storeData, and the methods without a context argument read and write through it.
     */
    private static Context mContext;

    static {
        System.loadLibrary("Native");
    }

    public AK(Context context) {
        mContext = context;
    }

    /**
     * Replaces the shared static context with the one passed in before resolving the file name, so
     * later calls without a context use it too.
     */
    public void storeData(Context mContext, String key, String target) {
        AK.mContext = mContext;
        storeDataApplication(mContext);
        mContext.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).edit().putString(key, target).apply();
    }

    public void setString(String storeKey, String value, boolean updateFrom) {
        if (storeKey != null) {
            mContext.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).edit().putString(storeKey, value).apply();
        }
    }

    public void setStringValue(Context context, String storeKey, String value) {
        // The native call receives the shared static context, while the context argument is used
        // only for the write itself.
        storeDataApplication(mContext);
        if (storeKey != null) {
            context.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).edit().putString(storeKey, value).apply();
        }
    }

    public void setInteger(String storeKey, int value) {
        mContext.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).edit().putInt(storeKey, value).apply();
    }

    public void setIntValue(Context context, String storeKey, int value) {
        storeDataApplication(mContext);
        context.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).edit().putInt(storeKey, value).apply();
    }

    public void setBoolean(String storeKey, boolean value) {
        storeDataApplication(mContext);
        if (storeKey != null) {
            mContext.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).edit().putBoolean(storeKey, value).apply();
        }
    }

    public void setBoolValue(Context context, String storeKey, boolean value) {
        storeDataApplication(mContext);
        if (storeKey != null) {
            context.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).edit().putBoolean(storeKey, value).apply();
        }
    }

    public String getString(String restoreKey, String defaultKey) {
        // Trims the stored or default value, so defaultKey must be non-null whenever restoreKey
        // may be absent; for example, a stored " abc " comes back as "abc".
        return mContext.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).getString(restoreKey, defaultKey).trim();
    }

    public String getStringValue(Context context, String storeKey, String defaultKey) {
        storeDataApplication(mContext);
        return context.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).getString(storeKey, defaultKey).trim();
    }

    public int getInteger(String restoreKey, int defaultKey) {
        return mContext.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).getInt(restoreKey, defaultKey);
    }

    public int getIntValue(Context context, String storeKey, int defaultKey) {
        storeDataApplication(mContext);
        return context.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).getInt(storeKey, defaultKey);
    }

    public boolean getBoolean(String restoreKey, boolean defaultKey) {
        return mContext.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).getBoolean(restoreKey, defaultKey);
    }

    public boolean getBoolValue(Context context, String storeKey, boolean defaultKey) {
        storeDataApplication(mContext);
        return context.getSharedPreferences(mHiddenTessla, Context.MODE_PRIVATE).getBoolean(storeKey, defaultKey);
    }

    /**
     * Every read and write here passes mHiddenTessla as the file name, so at least one call to
     * this must come before the methods that skip it.
     */
    public native void storeDataApplication(Context mContext);

}
