// Stand-in for material-dialogs' MaterialDialog (not served): a framework AlertDialog that its Builder fills in.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends AlertDialog {

    MaterialDialog(Context context, int theme) {
        super(context, theme);
    }

    /** setContent: replaces the message text, also while shown. */
    public void a(CharSequence content) {
        setMessage(content);
    }

    /** Called when one of the three buttons is pressed (the dialog then closes). */
    public interface SingleButtonCallback {
        void a(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positive, neutral, negative;
        private SingleButtonCallback onPositive, onNegative, onNeutral;
        private View view;
        private int icon, theme;

        public Builder(Context context) {
            this.context = context;
        }

        /** title */
        public Builder a(CharSequence title) { this.title = title; return this; }
        public Builder a(int title) { return a(context.getText(title)); }
        /** content */
        public Builder b(CharSequence content) { this.content = content; return this; }
        public Builder c(int content) { return b(context.getText(content)); }
        /** iconRes */
        public Builder b(int icon) { this.icon = icon; return this; }
        /** positiveText / neutralText / negativeText */
        public Builder c(CharSequence text) { positive = text; return this; }
        public Builder d(int text) { return c(context.getText(text)); }
        public Builder e(int text) { neutral = context.getText(text); return this; }
        public Builder f(int text) { negative = context.getText(text); return this; }
        /** onPositive / onNegative / onNeutral */
        public Builder a(SingleButtonCallback cb) { onPositive = cb; return this; }
        public Builder b(SingleButtonCallback cb) { onNegative = cb; return this; }
        public Builder c(SingleButtonCallback cb) { onNeutral = cb; return this; }

        /** customView, optionally inside a ScrollView */
        public Builder a(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(view);
                view = scroll;
            }
            this.view = view;
            return this;
        }

        /** theme */
        public Builder a(i theme) {
            this.theme = android.R.style.Theme_Material_Light_Dialog_Alert;
            return this;
        }

        /** adapter: the rows are listed in a RecyclerView as the dialog's view. */
        public Builder a(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            return a(list, false);
        }

        /** build */
        public MaterialDialog b() {
            final MaterialDialog dialog = new MaterialDialog(context, theme);
            dialog.setTitle(title);
            if (icon != 0) dialog.setIcon(icon);
            // An empty message keeps the text view, so content set after show still appears.
            if (content != null || view == null) dialog.setMessage(content == null ? "" : content);
            if (view != null) dialog.setView(view);
            button(dialog, BUTTON_POSITIVE, positive, onPositive, DialogAction.POSITIVE);
            button(dialog, BUTTON_NEUTRAL, neutral, onNeutral, DialogAction.NEUTRAL);
            button(dialog, BUTTON_NEGATIVE, negative, onNegative, DialogAction.NEGATIVE);
            return dialog;
        }

        /** show: builds and shows the dialog. */
        public MaterialDialog c() {
            MaterialDialog dialog = b();
            dialog.show();
            return dialog;
        }

        private static void button(final MaterialDialog dialog, int which, CharSequence text,
                                   final SingleButtonCallback cb, final DialogAction action) {
            if (text == null) return;
            dialog.setButton(which, text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    if (cb != null) cb.a(dialog, action);
                }
            });
        }
    }
}
