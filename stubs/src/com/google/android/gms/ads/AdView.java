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

    /** No ad server here, so the listener hears neither loaded nor failed. */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    /**
     * Listener is dropped; AdMob's keeps it.
     */
    public void setAdListener(AdListener listener) {
    }
}
