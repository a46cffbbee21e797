// Stand-in for material-intro's IntroActivity (not served): shows the added slides one at a time in a FrameLayout,
// with a Next/Done button and optional autoplay.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.util.CheatSheet;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int position = -1;
    private FrameLayout frame;
    private Button next;
    private Runnable autoplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides change only by button or autoplay, unlike material-intro, whose pager also
        // follows swipes.
        frame = new FrameLayout(this);
        frame.setId(View.generateViewId());
        root.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1));
        next = new Button(this);
        next.setContentDescription("Next");
        CheatSheet.setup(next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        });
        root.addView(next);
        setContentView(root);
    }

    /** Shows the first slide once the subclass has added its slides in onCreate. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (position < 0 && !slides.isEmpty()) show(0);
    }

    public void addSlide(Fragment slide) {
        slides.add(slide);
    }

    /** Moves to the next slide; on the last one the intro finishes with RESULT_OK. */
    public void nextSlide() {
        if (position + 1 < slides.size()) {
            show(position + 1);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void show(int index) {
        if (isFinishing() || isDestroyed()) return;
        position = index;
        getFragmentManager().beginTransaction().replace(frame.getId(), slides.get(index)).commitAllowingStateLoss();
        next.setText(index + 1 < slides.size() ? "Next" : "Done");
    }

    /** Every delay ms the next slide; after the last, back to the first repeatCount more times. */
    public void autoplay(final long delay, final int repeatCount) {
        cancelAutoplay();
        autoplay = new Runnable() {
            int repeats = repeatCount;

            @Override
            public void run() {
                if (position + 1 < slides.size()) {
                    show(position + 1);
                } else if (repeats-- > 0) {
                    show(0);
                } else {
                    autoplay = null;
                    return;
                }
                if (autoplay == this) handler.postDelayed(this, delay);
            }
        };
        handler.postDelayed(autoplay, delay);
    }

    public void cancelAutoplay() {
        if (autoplay != null) handler.removeCallbacks(autoplay);
        autoplay = null;
    }

    /** A touch by the user stops autoplay. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        cancelAutoplay();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        cancelAutoplay();
        super.onDestroy();
    }
}
