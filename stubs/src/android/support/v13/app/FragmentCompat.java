// Stand-in for the support library's FragmentCompat (not served): requestPermissions(fragment, permissions, code) is requestPermissions on the framework Fragment.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
