// Stand-in for the support library's FragmentCompat (not served): a(fragment, permissions, code) is requestPermissions on the framework Fragment.
package android.support.d.a;

import android.app.Fragment;

public class a_2 {

    public static void a(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
