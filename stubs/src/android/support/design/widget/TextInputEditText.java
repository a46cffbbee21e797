// Stand-in for the design library's TextInputEditText (not served): an AppCompatEditText (callers cast it to one), so the framework EditText does the work.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatEditText;

public class TextInputEditText extends AppCompatEditText {

    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
