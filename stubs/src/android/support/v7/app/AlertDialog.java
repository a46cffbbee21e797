// Stand-in for the support library's AlertDialog (not served): a framework AlertDialog. Its Builder
// keeps the settings and applies them to a new dialog in create().
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Unlike the support library, whose AlertDialog extends AppCompatDialog, this one extends the
 * framework AlertDialog, so the dialog from create() has framework styling, and the Builder
 * applies only the settings it stores here.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) { super(context); }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private int icon;
        private View view;
        private final CharSequence[] texts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
        private CharSequence[] items;
        private int checked;
        private DialogInterface.OnClickListener itemListener;

        public Builder(Context context) { this.context = context; }

        public Builder setTitle(int id) { title = context.getText(id); return this; }
        public Builder setIcon(int id) { icon = id; return this; }
        public Builder setView(View v) { view = v; return this; }
        public Builder setPositiveButton(int id, DialogInterface.OnClickListener l) { return button(0, context.getText(id), l); }
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { return button(0, text, l); }
        public Builder setNegativeButton(int id, DialogInterface.OnClickListener l) { return button(1, context.getText(id), l); }
        public Builder setNeutralButton(int id, DialogInterface.OnClickListener l) { return button(2, context.getText(id), l); }
        public Builder setSingleChoiceItems(CharSequence[] choices, int checkedItem, DialogInterface.OnClickListener l) {
            items = choices;
            checked = checkedItem;
            itemListener = l;
            return this;
        }

        private Builder button(int i, CharSequence text, DialogInterface.OnClickListener l) {
            texts[i] = text;
            listeners[i] = l;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            if (title != null) dialog.setTitle(title);
            if (icon != 0) dialog.setIcon(icon);
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (texts[i] != null) dialog.setButton(which[i], texts[i], listeners[i]);
            }
            if (items != null) {
                // A single-choice list: a tap checks the row and reports its position.
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setItemChecked(checked, true);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                        if (itemListener != null) itemListener.onClick(dialog, position);
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
