// Stand-in for the icons library's BitmapUtils (not served): bitmap alpha and a menu item's context.
package com.vansuita.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MenuItem;

import java.lang.reflect.Field;

public final class BitmapUtils {
    /** A copy of the bitmap drawn at the given alpha (0-255). */
    public static Bitmap setAlpha(Bitmap source, int alpha) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** The context of the menu that holds the item (framework MenuItemImpl keeps it in mMenu), or null. */
    public static Context getContext(MenuItem item) {
        try {
            Field field = item.getClass().getDeclaredField("mMenu");
            field.setAccessible(true);
            Object menu = field.get(item);
            return (Context) menu.getClass().getMethod("getContext").invoke(menu);
        } catch (Exception e) {
            return null;
        }
    }
}
