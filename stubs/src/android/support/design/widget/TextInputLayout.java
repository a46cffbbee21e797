// Stand-in for the design library's TextInputLayout (not served): a vertical LinearLayout with a hint label above an inner FrameLayout that takes the EditText, so the EditText's parent's parent is this layout.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private final TextView label;
    private final FrameLayout inputFrame;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(12);
        label.setVisibility(GONE);
        super.addView(label, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputFrame = new FrameLayout(context);
        super.addView(inputFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        setHint(a.getText(0));
        a.recycle();
    }

    /** The EditText goes into the inner frame; any other child is added to this layout. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The EditText keeps its own hint here, unlike the real layout, which takes it over as the
        // label.
        if (child instanceof EditText) inputFrame.addView(child, new FrameLayout.LayoutParams(params));
        else super.addView(child, index, params);
    }

    /** Shown as a label above the text field. */
    public void setHint(CharSequence hint) {
        label.setText(hint);
        label.setVisibility(hint == null || hint.length() == 0 ? GONE : VISIBLE);
    }

    public CharSequence getHint() {
        return label.getText();
    }
}
