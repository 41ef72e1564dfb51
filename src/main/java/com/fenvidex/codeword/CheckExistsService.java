/*
 * Runs a short-lived service that only enters and leaves the foreground once per start. Each
 * onStartCommand builds a notification, with a channel on Android 8.0 and later, passes it to
 * startForeground, then at once drops the foreground state and stops itself.
 */
package com.fenvidex.codeword;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class CheckExistsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Fixed notification ID passed to startForeground, so each start reuses the same
        // notification slot.
        final int notifyID = 1337;

        NotificationManager mNotifyMgr = (NotificationManager)

                getSystemService(NOTIFICATION_SERVICE);
        androidx.core.app.NotificationCompat.Builder mBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The user-visible name of the channel.
            String channelName = "Name";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel("ID"
                    , channelName
                    , importance);

            // Creating a channel whose ID already exists adds no duplicate, so repeating this on
            // every start is harmless.
            mNotifyMgr.createNotificationChannel(mChannel);

            mBuilder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

        } else {
            // Before Android 8.0 there are no channels, so the builder takes only a context.
            mBuilder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext());
        }

        // Briefly enter the foreground, then stop the service again.
        startForeground(notifyID,
                mBuilder
                        .setSmallIcon(DrawableIds.notificationIcon)
                        .setContentTitle(this.getResources().getString(StringIds.appName))
                        .setContentText("Checking app exists...")
                        .setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW)
                        .setAutoCancel(true)
                        .build());

        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);

        stopSelf();

        // Tells the system not to recreate the service if its process is killed.
        return START_NOT_STICKY;
    }


}
