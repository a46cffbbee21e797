// Stand-in for the support library's TaskStackBuilder (not served): wraps the framework TaskStackBuilder.
package android.support.v4.a;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class ar {

    private final TaskStackBuilder stack;

    private ar(Context context) {
        stack = TaskStackBuilder.create(context);
    }

    /** create */
    public static ar a(Context context) {
        return new ar(context);
    }

    /** addParentStack */
    public ar a(Class<?> activity) {
        stack.addParentStack(activity);
        return this;
    }

    /** addNextIntent */
    public ar a(Intent intent) {
        stack.addNextIntent(intent);
        return this;
    }

    /** getPendingIntent; FLAG_IMMUTABLE is added when no mutability is given, as Android 12 and later require. */
    public PendingIntent a(int requestCode, int flags) {
        if ((flags & PendingIntent.FLAG_MUTABLE) == 0) flags |= PendingIntent.FLAG_IMMUTABLE;
        return stack.getPendingIntent(requestCode, flags);
    }
}
