/*
 * Slide fragment that passes parallax offsets on to a Parallaxable found inside its own view tree.
 * onViewCreated runs the search once and caches the result. setOffset then forwards to it, and
 * does nothing before the view exists or when the tree holds no such view.
 */
package com.heinrichreimersoftware.materialintro.view.parallax;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import java.util.LinkedList;
import java.util.Queue;

public class ParallaxSlideFragment extends SlideFragment implements Parallaxable {

    private Parallaxable parallaxable;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        parallaxable = findParallaxable(view);
    }

    @Override
    public void setOffset(float offset) {
        if (parallaxable != null) {
            parallaxable.setOffset(offset);
        }
    }

    // Breadth-first search for the first view implementing Parallaxable
    public Parallaxable findParallaxable(View view) {
        Queue<View> queue = new LinkedList<>();
        queue.add(view);
        while (!queue.isEmpty()) {
            View v = queue.remove();
            if (v instanceof Parallaxable) {
                return (Parallaxable) v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v;
                // Children are queued from last index to first, so among views at the same depth
                // the highest child index is found first; the root itself is checked before any
                // child.
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    queue.add(viewGroup.getChildAt(i));
                }
            }
        }
        return null;
    }
}
