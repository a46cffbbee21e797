/*
 * Preference that uses its stored summary as a format pattern for its current text, and shows the
 * result as one line that scrolls as a marquee.
 */
package com.ralvoto.autofileorganise;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class EditTextPreference extends android.preference.EditTextPreference {

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        // For a summary of "Folder: %s" and text "Docs" this returns "Folder: Docs"; a summary
        // with no format specifiers comes back unchanged.
        return String.format(super.getSummary().toString(), getText());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView summary = view.findViewById(android.R.id.summary);
        summary.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        summary.setSingleLine(true);
        // The hint appears only while the bound summary text is empty.
        summary.setHint(R.string.hintnoParameters);
        summary.setHorizontallyScrolling(true);
        // -1 makes the marquee repeat indefinitely, and scrolling starts only once the view is
        // selected below.
        summary.setMarqueeRepeatLimit(-1);
        
        
        //This is key- make the thing "selected" so that it will begin to scroll
        summary.setSelected(true);
    }
}
