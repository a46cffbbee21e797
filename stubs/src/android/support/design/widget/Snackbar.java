// Stand-in for the design library's Snackbar (not served): a bar with a message and an optional action button, laid over the bottom of the nearest content FrameLayout.
package android.support.design.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {

    public static final int LENGTH_LONG = 0;

    /** The bar on screen; a new one replaces it (DISMISS_EVENT_CONSECUTIVE), as the real manager does. */
    private static Snackbar current;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final Button action;
    private Callback callback;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dispatchDismiss(Callback.DISMISS_EVENT_TIMEOUT);
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(pad * 2, pad, pad, pad);
        TextView message = new TextView(parent.getContext());
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(parent.getContext());
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    /** The bar goes into the content FrameLayout above view, or the outermost FrameLayout found. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup found = null;
        for (ViewParent p = view instanceof ViewGroup ? (ViewGroup) view : view.getParent();
             p instanceof ViewGroup; p = p.getParent()) {
            if (p instanceof FrameLayout) {
                found = (ViewGroup) p;
                if (found.getId() == android.R.id.content) break;
            }
        }
        if (found == null) found = (ViewGroup) view.getRootView();
        // duration is ignored here: every bar lasts 2750 ms, which the real Snackbar uses only for
        // LENGTH_LONG.
        return new Snackbar(found, text);
    }

    /** The button shows only with a text and a listener; a click dismisses with DISMISS_EVENT_ACTION. */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        boolean shown = !TextUtils.isEmpty(text) && listener != null;
        action.setText(text);
        action.setVisibility(shown ? View.VISIBLE : View.GONE);
        action.setOnClickListener(shown ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dispatchDismiss(Callback.DISMISS_EVENT_ACTION);
            }
        } : null);
        return this;
    }

    public Snackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** The bar stays LENGTH_LONG (2750 ms) unless its action or dismiss() ends it sooner. */
    public void show() {
        if (current != null) current.dispatchDismiss(Callback.DISMISS_EVENT_CONSECUTIVE);
        current = this;
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (callback != null) callback.onShown(this);
        bar.postDelayed(timeout, 2750);
    }

    public void dismiss() {
        dispatchDismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dispatchDismiss(int event) {
        if (bar.getParent() == null) return;
        bar.removeCallbacks(timeout);
        parent.removeView(bar);
        if (current == this) current = null;
        // Called at once, unlike the real Snackbar, which calls it after the exit animation; swipe
        // dismissal does not exist here.
        if (callback != null) callback.onDismissed(this, event);
    }

    public static class Callback {

        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;
        public static final int DISMISS_EVENT_CONSECUTIVE = 4;

        public void onShown(Snackbar snackbar) {
        }

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }
}
