// Stand-in for the support library's FragmentActivity (not served): a framework Activity whose
// fragments live in the framework FragmentManager (getFragmentManager). Back pops that back stack
// first, as the support class does (Robolectric's Activity.onBackPressed only finishes).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    @Override
    public void onBackPressed() {
        android.app.FragmentManager manager = getFragmentManager();
        if (manager.isStateSaved() || !manager.popBackStackImmediate()) super.onBackPressed();
    }
}
