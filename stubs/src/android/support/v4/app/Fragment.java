// Stand-in for the support library's Fragment (not served): a framework Fragment. The app calls and
// overrides the framework's own members (getString, getArguments, onCreate, onResume, ...).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
