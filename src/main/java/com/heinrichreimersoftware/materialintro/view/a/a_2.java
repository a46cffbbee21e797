package com.heinrichreimersoftware.materialintro.view.a;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.heinrichreimersoftware.materialintro.a.e;

import java.util.LinkedList;
import java.util.Queue;

public class a_2 extends e implements b_2 {

    private b_2 a;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        a = b(view);
    }

    @Override
    public void a(float interpolation) {
        if (a != null) {
            a.a(interpolation);
        }
    }

    // Breadth-first search for the first view implementing b_2
    public b_2 b(View view) {
        Queue<View> queue = new LinkedList<>();
        queue.add(view);
        while (!queue.isEmpty()) {
            View v = queue.remove();
            if (v instanceof b_2) {
                return (b_2) v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    queue.add(viewGroup.getChildAt(i));
                }
            }
        }
        return null;
    }
}
