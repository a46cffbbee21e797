package com.ralvoto.autofileorganise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.provider.DocumentFile;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.danlew.android.joda.JodaTimeAndroid;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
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

    /**
     * Opens the user's mail app to write to the developer about the app
     */
    public static void sendEmail(Context context)
    {
        mailDeveloper(context, context.getString(R.string.app_name));
    }

    public static void sendFeedback(Context context)
    {
        mailDeveloper(context, context.getString(R.string.app_name) + space() + "feedback");
    }

    private static void mailDeveloper(Context context, String subject)
    {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.txtemail)))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(mail, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens this app's store page
     */
    public static void rateApp(Context context)
    {
        openPlayStore(context, context.getPackageName());
    }

    /**
     * Opens the store page of the package, in the store app or else in the browser
     */
    public static void openPlayStore(Context context, String packageName)
    {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (store.resolveActivity(context.getPackageManager()) == null)
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        context.startActivity(store);
    }

    /**
     * A text message inviting a friend to the app, with its store link
     */
    public static Intent getInviteIntent(Context context)
    {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.menuInvite) + getAppNameSuffix() + context.getString(R.string.app_name)
                        + space() + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /**
     * Tells the user when external storage is not mounted, so a file cannot be picked
     */
    public static Boolean checkStorage(Activity activity)
    {
        Boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!mounted) DialogUtils.showToastByRes(activity, R.string.noStorage);
        return mounted;
    }

    /**
     * True when the system can pick a folder (ACTION_OPEN_DOCUMENT_TREE)
     */
    public static Boolean hasDocumentPicker(Context context)
    {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Offers the apps that can view the file
     */
    public static void openFile(Context context, DocumentFile file)
    {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file.getUri(), file.getType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(view, file.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Sets up the time zone data that dates are shown with, once per process
     */
    public static void ensureInitialised(Context context)
    {
        JodaTimeAndroid.init(context);
    }

    /**
     * The TextInputLayout around a field (the field sits in its inner frame), or null for no field
     */
    public static TextInputLayout getInputLayout(EditText field)
    {
        return field == null ? null : (TextInputLayout) field.getParent().getParent();
    }

    /**
     * The source or destination row (pathlayout) that holds the view
     */
    public static View getPathRow(View view)
    {
        return childOf(view, R.id.sourcesList, R.id.destinationLayout);
    }

    /**
     * The filter row (cataloguelayout) of the task editor that holds the view
     */
    public static View getCatalogueRow(View view)
    {
        return childOf(view, R.id.catalogueLayout);
    }

    /**
     * The pattern row (custom_filter_input) of the name filter dialog that holds the view
     */
    public static View getRow(View view)
    {
        return childOf(view, R.id.customfilter);
    }

    /**
     * Walks up from the view to the ancestor whose parent has one of the ids
     */
    private static View childOf(View view, int... containerIds)
    {
        for (View parent = (View) view.getParent(); ; view = parent, parent = (View) parent.getParent())
            for (int id : containerIds)
                if (parent.getId() == id) return view;
    }

    private static String rowText(View row)
    {
        return ((EditText) row.findViewById(R.id.txtPath)).getText().toString();
    }

    /**
     * True when a row's field is empty, e.g. the spare row left for a new entry
     */
    public static Boolean hasEmptyPath(ViewGroup layout)
    {
        for (int i = 0; i < layout.getChildCount(); i++)
            if (rowText(layout.getChildAt(i)).isEmpty()) return true;
        return false;
    }

    public static void removeRow(ViewGroup layout, View field)
    {
        layout.removeView(getRow(field));
    }

    /**
     * Sets the message as the error of each row whose text another row repeats, and clears the others
     */
    public static void checkLayout(ViewGroup layout, String message)
    {
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            String text = rowText(layout.getChildAt(i));
            Boolean repeated = false;
            for (int j = 0; j < layout.getChildCount(); j++)
                repeated |= j != i && !text.isEmpty() && text.equals(rowText(layout.getChildAt(j)));
            ((EditText) layout.getChildAt(i).findViewById(R.id.txtPath)).setError(repeated ? message : null);
        }
    }

    /**
     * Shows the message on the first row while two or more rows hold text; clears it otherwise
     */
    public static void setMessage(ViewGroup layout, String message)
    {
        int filled = 0;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (!rowText(layout.getChildAt(i)).isEmpty()) filled++;
        if (layout.getChildCount() > 0)
            ((EditText) layout.getChildAt(0).findViewById(R.id.txtPath)).setError(filled > 1 ? message : null);
    }

    /**
     * The rows' texts in order, without empty ones; a row tagged as a regex (R.string.isRegex)
     * gets the REGEX prefix that NameFilter reads
     */
    public static ArrayList<String> collectPatterns(ViewGroup layout)
    {
        ArrayList<String> patterns = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View field = layout.getChildAt(i).findViewById(R.id.txtPath);
            String text = rowText(layout.getChildAt(i));
            if (!text.isEmpty())
                patterns.add((Boolean.TRUE.equals(field.getTag(R.string.isRegex)) ? "com.ralvoto.autofileorganise.REGEX" : "") + text);
        }
        return patterns;
    }

    /**
     * What a filter icon's tutorial points at: the icon's whole row
     */
    public static View getTutorialTarget(View icon)
    {
        return (View) icon.getParent();
    }
}
