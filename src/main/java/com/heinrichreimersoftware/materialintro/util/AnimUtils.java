package com.heinrichreimersoftware.materialintro.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.heinrichreimersoftware.materialintro.R;

public class AnimUtils {

    private static Interpolator fastOutSlowIn;

    public static Interpolator getFastOutSlowInInterpolator(Context context) {
        if (fastOutSlowIn == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                fastOutSlowIn = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
            } else {
                fastOutSlowIn = new android.support.v4.view.animation.FastOutSlowInInterpolator();
            }
        }

        return fastOutSlowIn;
    }

    public static void applyShakeAnimation(Context context, View v) {
        v.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.mi_shake));
    }
}
