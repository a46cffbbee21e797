// Stand-in for AdMob's AdListener (service not rebuilt): callbacks for a loaded ad and a failed load.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** onAdLoaded */
    public void a() {
    }

    /** onAdFailedToLoad */
    public void a(int errorCode) {
    }
}
