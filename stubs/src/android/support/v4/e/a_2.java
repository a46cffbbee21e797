// Stand-in for the support library's EnvironmentCompat (not served): a(File) is getStorageState; like the device it answers MEDIA_UNKNOWN for a path on no known volume (Robolectric's shadow answers null there).
package android.support.v4.e;

import android.os.Environment;

import java.io.File;

public class a_2 {

    public static String a(File path) {
        String state = Environment.getExternalStorageState(path);
        return state != null ? state : Environment.MEDIA_UNKNOWN;
    }
}
