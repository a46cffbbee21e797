// Stand-in for material-dialogs' MaterialDialog (not served): a framework AlertDialog that its Builder fills in.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

/**
 * Unlike material-dialogs, whose MaterialDialog is a plain Dialog with the library's own layout,
 * this one extends the framework AlertDialog, so the title, message, custom view and buttons are
 * drawn by the framework alert layout and styling.
 */
public class MaterialDialog extends AlertDialog {

    MaterialDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Replaces the message text, also while shown. */
    public void setContent(CharSequence content) {
        setMessage(content);
    }

    /** Called when one of the three buttons is pressed (the dialog then closes). */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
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

        public Builder title(CharSequence title) { this.title = title; return this; }
        public Builder title(int title) { return title(context.getText(title)); }
        public Builder content(CharSequence content) { this.content = content; return this; }
        public Builder content(int content) { return content(context.getText(content)); }
        public Builder iconRes(int icon) { this.icon = icon; return this; }
        public Builder positiveText(CharSequence text) { positive = text; return this; }
        public Builder positiveText(int text) { return positiveText(context.getText(text)); }
        public Builder neutralText(int text) { neutral = context.getText(text); return this; }
        public Builder negativeText(int text) { negative = context.getText(text); return this; }
        public Builder onPositive(SingleButtonCallback cb) { onPositive = cb; return this; }
        public Builder onNegative(SingleButtonCallback cb) { onNegative = cb; return this; }
        public Builder onNeutral(SingleButtonCallback cb) { onNeutral = cb; return this; }

        /** The dialog's view, optionally inside a ScrollView. */
        public Builder customView(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(view);
                view = scroll;
            }
            this.view = view;
            return this;
        }

        /** Only Theme.LIGHT is used: the light framework alert theme. */
        public Builder theme(Theme theme) {
            this.theme = android.R.style.Theme_Material_Light_Dialog_Alert;
            return this;
        }

        /** The rows are listed in a RecyclerView as the dialog's view. */
        public Builder adapter(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            return customView(list, false);
        }

        public MaterialDialog build() {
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

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }

        private static void button(final MaterialDialog dialog, int which, CharSequence text,
                                   final SingleButtonCallback cb, final DialogAction action) {
            if (text == null) return;
            dialog.setButton(which, text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    if (cb != null) cb.onClick(dialog, action);
                }
            });
        }
    }
}
