// Stand-in for the support library's Fragment (not served): a framework Fragment whose lifecycle calls
// run through the shortened hooks the app overrides (onCreate -> a(Bundle), onResume -> v(), ...);
// each hook's default does the framework's default, so overriding either name works.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    // Shortened names for framework calls.
    public final String a(int id) { return getString(id); }
    public final String a(int id, Object... args) { return getString(id, args); }
    public final void a(String[] permissions, int requestCode) { requestPermissions(permissions, requestCode); }
    public void a(Intent intent, int requestCode) { startActivityForResult(intent, requestCode); }
    public void e(boolean hasMenu) { setHasOptionsMenu(hasMenu); }
    public void g(Bundle args) { setArguments(args); }
    public final Bundle j() { return getArguments(); }
    public final android.content.Context l() { return getContext(); }
    /** The host, which must be a FragmentActivity (AppCompatActivity in the app). */
    public final FragmentActivity m() { return (FragmentActivity) getActivity(); }
    public final Resources n() { return getResources(); }
    public final FragmentManager o() { return new FragmentManager(getFragmentManager()); }
    public final boolean s() { return isAdded(); }
    public View u() { return getView(); }

    // Lifecycle: framework name -> shortened hook -> framework default.
    @Override public void onCreate(Bundle state) { a(state); }
    public void a(Bundle state) { super.onCreate(state); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return a(inflater, container, state); }
    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) { return super.onCreateView(inflater, container, state); }

    @Override public void onViewCreated(View view, Bundle state) { a(view, state); }
    public void a(View view, Bundle state) { super.onViewCreated(view, state); }

    @Override public void onViewStateRestored(Bundle state) { k(state); }
    public void k(Bundle state) { super.onViewStateRestored(state); }

    @Override public void onSaveInstanceState(Bundle out) { e(out); }
    public void e(Bundle out) { super.onSaveInstanceState(out); }

    @Override public void onStart() { f(); }
    public void f() { super.onStart(); }

    @Override public void onResume() { v(); }
    public void v() { super.onResume(); }

    @Override public void onPause() { w(); }
    public void w() { super.onPause(); }

    @Override public void onDestroy() { x(); }
    public void x() { super.onDestroy(); }

    @Override public void onDetach() { e(); }
    public void e() { super.onDetach(); }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { a(menu, inflater); }
    public void a(Menu menu, MenuInflater inflater) { super.onCreateOptionsMenu(menu, inflater); }

    @Override public boolean onOptionsItemSelected(MenuItem item) { return a(item); }
    public boolean a(MenuItem item) { return super.onOptionsItemSelected(item); }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { a(requestCode, resultCode, data); }
    public void a(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) { a(requestCode, permissions, results); }
    public void a(int requestCode, String[] permissions, int[] results) { super.onRequestPermissionsResult(requestCode, permissions, results); }
}
