// Stand-in for the support library's EnvironmentCompat (not served): getStorageState; like the device, it answers MEDIA_UNKNOWN for a path on no known volume (Robolectric's shadow answers null there).
package android.support.v4.os;

import android.os.Environment;

import java.io.File;

public class EnvironmentCompat {

    public static String getStorageState(File path) {
        String state = Environment.getExternalStorageState(path);
        return state != null ? state : Environment.MEDIA_UNKNOWN;
    }
}
