// Stand-in for codemybrainsout's RatingDialog (not served): a RatingBar in a framework Dialog, shown every Nth launch.
package com.codemybrainsout.ratingdialog;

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

public class RatingDialog extends Dialog {
    private final Builder options;
    private final SharedPreferences prefs;

    RatingDialog(Builder options) {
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
                // With no listener set, nothing follows a rating in this stub, whereas the library
                // by default opens the app's store page at or above the threshold and shows its
                // feedback form below it.
                if (rating >= options.threshold) {
                    if (options.cleared != null) options.cleared.onThresholdCleared(RatingDialog.this, rating, fromUser);
                } else if (options.failed != null) {
                    options.failed.onThresholdFailed(RatingDialog.this, rating, fromUser);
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

    public static class Builder {
        private final Context context;
        private int session;
        private float threshold;
        private String title, negative;
        private Drawable icon;
        private RatingThresholdClearedListener cleared;
        private RatingThresholdFailedListener failed;

        public Builder(Context context) { this.context = context; }
        public Builder session(int session) { this.session = session; return this; }
        public Builder threshold(float threshold) { this.threshold = threshold; return this; }
        public Builder title(String title) { this.title = title; return this; }
        /** The button closes the dialog. */
        public Builder negativeButtonText(String text) { negative = text; return this; }
        public Builder icon(Drawable icon) { this.icon = icon; return this; }
        public Builder onThresholdCleared(RatingThresholdClearedListener listener) { cleared = listener; return this; }
        public Builder onThresholdFailed(RatingThresholdFailedListener listener) { failed = listener; return this; }
        public RatingDialog build() { return new RatingDialog(this); }

        /** Rating at or above the threshold. */
        public interface RatingThresholdClearedListener { void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean fromUser); }
        /** Rating below the threshold. */
        public interface RatingThresholdFailedListener { void onThresholdFailed(RatingDialog ratingDialog, float rating, boolean fromUser); }
    }
}
