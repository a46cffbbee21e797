// Stand-in for the MultiDex library (not served): a(Context) is install, which has nothing to do here, since this runtime loads every class from one class path.
package android.support.c;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }
}
