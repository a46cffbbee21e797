// Stand-in for AdMob's AdRequest (service not rebuilt): an empty request built by its Builder.
package com.google.android.gms.ads;

public final class c_2 {
    public static final class a_2 {
        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
