// Stand-in for AdMob's AdView (service not rebuilt): an empty FrameLayout that loads no ad and reports nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** loadAd: no ad server here, so the listener hears neither loaded nor failed. */
    public void a(c_2 request) {
    }

    /** resume / pause / destroy */
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void setAdListener(a_2 listener) {
    }
}
