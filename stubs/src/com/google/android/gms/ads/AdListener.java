// Stand-in for AdMob's AdListener (service not rebuilt): callbacks for a loaded ad and a failed load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
