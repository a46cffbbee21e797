// Stand-in for material-intro's SlideFragment (not served): a support Fragment shown as one page of an IntroActivity.
package com.heinrichreimersoftware.materialintro.app;

import android.app.Activity;

public class SlideFragment extends android.support.v4.app.Fragment {
    /** Asks the hosting intro to show the following page. */
    protected void nextSlide() {
        Activity activity = getActivity();
        if (activity instanceof IntroActivity) ((IntroActivity) activity).nextSlide();
    }
}
