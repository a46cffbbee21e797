// Stand-in for AdMob's AdRequest (service not rebuilt): an empty request built by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
