// Stand-in for the support library's NotificationCompat (not served): its Builder c_2 fills a framework Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ab {

    /** Builder(context, channelId); the channel is created on a() (build) when it does not exist. */
    public static class c_2 {

        private final Context context;
        private final String channelId;
        private final Notification.Builder builder;

        public c_2(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            builder = new Notification.Builder(context, channelId);
        }

        /** setSmallIcon */
        public c_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentIntent */
        public c_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setLargeIcon */
        public c_2 a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setContentTitle */
        public c_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public c_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setAutoCancel */
        public c_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setTicker */
        public c_2 c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** build */
        public Notification a() {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(channelId) == null)
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_DEFAULT));
            return builder.build();
        }
    }
}
