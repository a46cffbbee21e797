// Stand-in for the support library's ActionBar (not served): wraps the framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) { this.bar = bar; }

    public void setTitle(CharSequence title) { bar.setTitle(title); }
    public void setTitle(int titleId) { bar.setTitle(titleId); }
    public CharSequence getTitle() { return bar.getTitle(); }
    public void setSubtitle(CharSequence subtitle) { bar.setSubtitle(subtitle); }
    public void setDisplayHomeAsUpEnabled(boolean up) { bar.setDisplayHomeAsUpEnabled(up); }
}
