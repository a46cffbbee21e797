// Stand-in for the MultiDex library (not served): install(Context) has nothing to do here, since this runtime loads every class from one class path.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
