package com.ralvoto.autofileorganise;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers shared across the app
 */
public class AppUtils
{
    /**
     * The number of sources or destinations an unactivated copy may hold
     */
    public static final Integer FREE_LIMIT = 1;

    /**
     * The number of tasks an unactivated copy may restore from a backup
     */
    public static final Integer evaluationLimit = 2;

    // Key of the backup format's cipher
    private static final byte[] BACKUP_KEY = "ralvoto.organise".getBytes(StandardCharsets.UTF_8);

    public static String space()
    {
        return " ";
    }

    public static View inflate(Context context, Integer layoutId)
    {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflate(Context context, Integer layoutId, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * Gets the text that follows a task's disabled state in the task list
     */
    public static String statusSuffix()
    {
        return "";
    }

    /**
     * Capitalises each word, e.g. "sync All" gives "Sync All"
     */
    public static String formatName(String name)
    {
        StringBuilder result = new StringBuilder();
        for (String word : name.split(space()))
        {
            if (result.length() > 0) result.append(space());
            result.append(capitalize(word));
        }
        return result.toString();
    }

    public static String capitalize(String text)
    {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String quote(String text)
    {
        return "\"" + text + "\"";
    }

    /**
     * Rounds to two decimal places, e.g. 1.256 gives 1.26
     */
    public static Double round(Double value)
    {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getPluralString(Context context, Integer pluralsId, Integer count)
    {
        return context.getResources().getQuantityString(pluralsId, count, count);
    }

    public static String getAppNameSuffix()
    {
        return ":" + space();
    }

    /**
     * SHA-256 of the text, in hexadecimal
     */
    public static String computeHash(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format(Locale.ROOT, "%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text)
    {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Inverts encrypt; text that encrypt did not make gives ""
     */
    public static String decrypt(String text)
    {
        try
        {
            return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
        catch (RuntimeException e)
        {
            return "";
        }
    }

    private static byte[] crypt(int mode, byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(BACKUP_KEY, "AES"));
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True when an activation stored an email and a licence key
     */
    public static Boolean isActivated(Context context)
    {
        return !PrefsHelper.getStringWithDefault(context, "email", "").isEmpty()
                && !PrefsHelper.getStringWithDefault(context, "license_key", "").isEmpty();
    }

    public static Boolean isCharging(Context context)
    {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return plugged != 0;
    }

    public static Boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
