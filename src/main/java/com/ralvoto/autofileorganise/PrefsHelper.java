/*
 * Reads and writes the app's default SharedPreferences through static helpers. Each ByRes variant
 * turns a string resource id into the key and delegates to the method that takes a String key, so
 * resource keys and literal keys reach the same entries. Writes go through commit(), which saves
 * synchronously on the calling thread, and its success result is ignored.
 */
package com.ralvoto.autofileorganise;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper
{
    /**
     * Every helper goes through this, so all keys share the context's default preferences file.
     */
    private static SharedPreferences getPrefs(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Boolean getBooleanByRes(Context context, Integer keyId,
                                          Boolean defaultValue)
    {
        return getBoolean(context, context.getString(keyId),
                defaultValue);
    }

    public static Boolean getBoolean(Context context, String key,
                                     Boolean defaultValue)
    {
        return getPrefs(context).getBoolean(key, defaultValue);
    }


    public static String getStringByRes(Context context, Integer keyId)
    {
        return getString(context, context.getString(keyId));
    }

    /**
     * A missing key yields "" rather than null.
     */
    public static String getString(Context context, String key)
    {
        return getStringWithDefault(context, key, "");
    }

    public static String getStringWithDefault(Context context, String key,
                                              String defaultValue)
    {
        return getPrefs(context).getString(key, defaultValue);
    }


    public static void putLongByRes(Context context, Integer keyId, Long value)
    {
        putLong(context, context.getString(keyId), value);
    }

    public static void putStringByRes(Context context, Integer keyId, String
            value)
    {
        putString2(context, context.getString(keyId), value);
    }


    public static void putInt(Context context, String key, Integer value)
    {
        getPrefs(context).edit().putInt(key, value)
                .commit();
    }

    /**
     * Reading a key back with a getter of a different type than the one it was written with makes
     * SharedPreferences throw ClassCastException.
     */
    public static void putLong(Context context, String key, Long value)
    {
        getPrefs(context).edit().putLong(key, value)
                .commit();
    }

    /**
     * A missing key reads as true, unlike getBooleanByRes, where the caller chooses the default.
     */
    public static Boolean getBooleanDefaultTrueByRes(Context context, Integer
            keyId)
    {
        return getBooleanDefaultTrue(context, context.getString(keyId));
    }

    public static void putBooleanByRes(Context context, Integer keyId, Boolean
            value)
    {
        putBoolean(context, context.getString(keyId), value);
    }

    public static Long getLongByRes(Context context, Integer keyId, Long
            defaultValue)
    {
        return getLong(context, context.getString(keyId), (defaultValue));
    }

    public static Boolean getBooleanDefaultTrue(Context context, String key)
    {
        return getBoolean(context, key, true);
    }

    public static Integer getInt(Context context, String key, Integer
            defaultValue)
    {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static Long getLong(Context context, String key, Long
            defaultValue)
    {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, Boolean value)
    {
        getPrefs(context).edit().putBoolean(key, value)
                .commit();
    }


    /**
     * Like every put here, commit blocks until the value is written to disk.
     */
    public static void putString2(Context context, String key, String value)
    {
        getPrefs(context).edit().putString(key, value)
                .commit();
    }
}
