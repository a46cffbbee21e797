// Stand-in for the support library's ActionBar (not served): wraps the framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) { this.bar = bar; }

    /** setTitle. */
    public void a(CharSequence title) { bar.setTitle(title); }
    public void a(int titleId) { bar.setTitle(titleId); }
    /** getTitle. */
    public CharSequence a() { return bar.getTitle(); }
    /** setSubtitle. */
    public void b(CharSequence subtitle) { bar.setSubtitle(subtitle); }
    /** setDisplayHomeAsUpEnabled. */
    public void b(boolean up) { bar.setDisplayHomeAsUpEnabled(up); }
}
