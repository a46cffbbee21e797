// Stand-in for material-intro's R (not served): its anim ids; the shake plays the framework fade-in.
package com.heinrichreimersoftware.materialintro;

public final class R {
    public static final class anim {
        public static final int mi_shake = android.R.anim.fade_in;
    }
}
