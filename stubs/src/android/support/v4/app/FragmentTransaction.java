// Stand-in for the support library's FragmentTransaction (not served): wraps the framework one.
// a(int, Fragment) and b(int, Fragment, String) both replace the container's fragment: the callers put
// a new screen in main_container on the back stack and expect the screen below to resume on Back.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) { this.transaction = transaction; }

    public FragmentTransaction replace(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }
    public FragmentTransaction a(int containerId, Fragment fragment) { return replace(containerId, fragment); }
    public FragmentTransaction b(int containerId, Fragment fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }
    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }
    public FragmentTransaction a(String name) { return addToBackStack(name); }
    public int commit() { return transaction.commit(); }
    public int c() { return commit(); }
}
