// Stand-in for the support library's AppCompatActivity (not served): the toolbar becomes the framework
// action bar, handed out wrapped as the support ActionBar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) { setActionBar(toolbar); }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper each call; the library returns one shared instance.
        return bar == null ? null : new ActionBar(bar);
    }
}
