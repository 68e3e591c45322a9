/*
 * Wraps the app's default SharedPreferences with typed setters and getters that each take a
 * Context. The preference handle is fetched in the constructor when a context is given; otherwise
 * the first accessor fetches it from its own context. The handle is then reused for the life of
 * the instance. Writes use apply, so they take effect in memory at once and reach disk
 * asynchronously.
 */
package com.mellania.texttransferbetweenmobiledesktop.utilitis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;

public class SP {

    SharedPreferences myPreference;

    /**
     * Public, static and mutable, so any caller can reassign this key name; IS_ADS is likewise a
     * process-wide flag held only in memory, not in preferences.
     */
    public static String IS_PURCHESH_OR_NOT = "isPurcheshOrNot";
    public static boolean IS_ADS = false;

    /**
     * Builds a per-item key by prefixing, e.g. "torch" gives "flash_value_torch".
     */
    public static String getFlashPreferenceKey(String key) {
        return "flash_value_" + key;
    }

    public SP(Context context) {
        // Loading the default preferences may read from disk, so disk reads are allowed briefly
        // and the previous policy is restored in finally, even if loading throws.
        StrictMode.ThreadPolicy threadPoliccy = StrictMode.allowThreadDiskReads();
        try {
            // A null context leaves myPreference null until an accessor supplies one.
            if (context != null) {
                myPreference = PreferenceManager.getDefaultSharedPreferences(context);
            }
        } finally {
            StrictMode.setThreadPolicy(threadPoliccy);
        }
    }

    public void setString(Context context,final String key, final String value) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = myPreference.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(Context context, final String key, final String defaultValue) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return myPreference.getString(key, defaultValue);
    }

    /**
     * putInt unboxes the Integer, so a null value throws NullPointerException; setBoolean behaves
     * the same way.
     */
    public void setInteger(Context context,final String key, final Integer value) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = myPreference.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public Integer getInteger(Context context,final String key) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as 0; the three-argument overload lets the caller choose the
        // default.
        return myPreference.getInt(key, 0);
    }

    public Integer getInteger(Context context,final String key, final int defaultValue) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return myPreference.getInt(key, defaultValue);
    }

    public void setBoolean(Context context,final String key, final Boolean value) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = myPreference.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public Boolean getBoolean(Context context,final String key) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as false.
        return myPreference.getBoolean(key, false);
    }

    public Boolean getBoolean(Context context,final String key, final Boolean defaultValue){
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return myPreference.getBoolean(key, defaultValue);
    }

    public void setLong(Context context,String key, long value) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = myPreference.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(Context context,String key, long defaultValue) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return myPreference.getLong(key, defaultValue);
    }

    /**
     * Removes every entry in the default preferences file, including keys written there by other
     * code, not only those set through this class.
     */
    public void clearSharedPreferences(Context context) {
        if (myPreference == null)
            myPreference = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = myPreference.edit();
        editor.clear();
        editor.apply();
    }

}
