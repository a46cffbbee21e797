// Stand-in for material-intro's SlideFragment (not served): a support Fragment shown as one page of an IntroActivity.
package com.heinrichreimersoftware.materialintro.a;

import android.app.Activity;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

public class e extends android.support.v4.app.Fragment {
    /** nextSlide: asks the hosting intro to show the following page. */
    protected void af() {
        Activity activity = getActivity();
        if (activity instanceof IntroActivity) ((IntroActivity) activity).nextSlide();
    }
}
