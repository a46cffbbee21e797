// Stand-in for the support library's FastOutSlowInInterpolator (not served): the framework PathInterpolator on the same curve.
package android.support.v4.i.b;

import android.view.animation.PathInterpolator;

public class b_2 extends PathInterpolator {

    public b_2() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
