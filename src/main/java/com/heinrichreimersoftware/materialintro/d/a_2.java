package com.heinrichreimersoftware.materialintro.d;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class a_2 {

    private static Interpolator a;

    public static Interpolator a(Context context) {
        if (a == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                a = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
            } else {
                a = new android.support.v4.view.animation.FastOutSlowInInterpolator();
            }
        }

        return a;
    }

    public static void a(Context context, View v) {
        v.startAnimation(AnimationUtils.loadAnimation(context,
                com.heinrichreimersoftware.materialintro.a_2.a_3.mi_shake));
    }
}
