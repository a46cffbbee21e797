// Stand-in for the support library's Toolbar (not served): the framework Toolbar, with inflateMenu as
// a(int) and the shortened menu-click listener c_2.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) { super(context); }
    public Toolbar(Context context, AttributeSet attrs) { super(context, attrs); }

    /** inflateMenu. */
    public void a(int menuId) { inflateMenu(menuId); }

    /** OnMenuItemClickListener with onMenuItemClick named a(MenuItem). */
    public interface c_2 extends OnMenuItemClickListener {
        boolean a(MenuItem item);

        @Override
        default boolean onMenuItemClick(MenuItem item) { return a(item); }
    }
}
