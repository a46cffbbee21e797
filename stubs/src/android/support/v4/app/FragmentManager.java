// Stand-in for the support library's FragmentManager (not served): wraps the framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) { this.manager = manager; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(manager.beginTransaction()); }
    public FragmentTransaction a() { return beginTransaction(); }

    /** findFragmentByTag. */
    public Fragment a(String tag) { return (Fragment) manager.findFragmentByTag(tag); }
}
