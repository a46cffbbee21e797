// Stand-in for Firebase Crash Reporting (service not rebuilt): writes the error to the local log, sends nothing.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    public static void report(Throwable error) {
        Log.e("FirebaseCrash", "reported", error);
    }
}
