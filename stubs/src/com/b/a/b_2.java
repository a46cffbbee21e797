// Stand-in for codemybrainsout's RatingDialog (not served): a RatingBar in a framework Dialog, shown every Nth launch.
package com.b.a;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class b_2 extends Dialog {
    private final a_2 options;
    private final SharedPreferences prefs;

    b_2(a_2 options) {
        super(options.context);
        this.options = options;
        prefs = options.context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(options.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (options.icon != null) {
            ImageView icon = new ImageView(options.context);
            icon.setImageDrawable(options.icon);
            layout.addView(icon);
        }
        TextView title = new TextView(options.context);
        title.setText(options.title);
        layout.addView(title);
        RatingBar bar = new RatingBar(options.context);
        bar.setNumStars(5);
        bar.setStepSize(1);
        bar.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (!fromUser) return;
                // Once rated, the prompt is not offered again.
                prefs.edit().putBoolean("rated", true).apply();
                if (rating >= options.threshold) {
                    if (options.cleared != null) options.cleared.a(b_2.this, rating, fromUser);
                } else if (options.failed != null) {
                    options.failed.a(b_2.this, rating, fromUser);
                }
            }
        });
        layout.addView(bar);
        if (options.negative != null) {
            Button later = new Button(options.context);
            later.setText(options.negative);
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layout.addView(later);
        }
        setContentView(layout);
    }

    /** Counts this launch; the dialog appears only when the count reaches the session number. */
    @Override
    public void show() {
        if (prefs.getBoolean("rated", false)) return;
        int count = prefs.getInt("session_count", 0) + 1;
        boolean due = count >= options.session;
        prefs.edit().putInt("session_count", due ? 0 : count).apply();
        if (due) super.show();
    }

    public static class a_2 {
        private final Context context;
        private int session;
        private float threshold;
        private String title, negative;
        private Drawable icon;
        private c_2 cleared;
        private d failed;

        public a_2(Context context) { this.context = context; }
        /** session */
        public a_2 a(int session) { this.session = session; return this; }
        /** threshold */
        public a_2 a(float threshold) { this.threshold = threshold; return this; }
        /** title */
        public a_2 a(String title) { this.title = title; return this; }
        /** negativeButtonText: closes the dialog. */
        public a_2 b(String text) { negative = text; return this; }
        /** icon */
        public a_2 a(Drawable icon) { this.icon = icon; return this; }
        /** onThresholdCleared */
        public a_2 a(c_2 listener) { cleared = listener; return this; }
        /** onThresholdFailed */
        public a_2 a(d listener) { failed = listener; return this; }
        /** build */
        public b_2 a() { return new b_2(this); }

        /** Rating at or above the threshold. */
        public interface c_2 { void a(b_2 ratingDialog, float rating, boolean fromUser); }
        /** Rating below the threshold. */
        public interface d { void a(b_2 ratingDialog, float rating, boolean fromUser); }
    }
}
