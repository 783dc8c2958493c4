/*
 * Foreground service base: onCreate promotes the service using the notification and id its
 * subclass supplies, and showNotification builds that notification, posts it and returns it.
 * Because startForeground receives the same id, the posted notification and the foreground one
 * share a single slot.
 */
package com.ralnetra.android.maptox.core.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;

public abstract class BaseService extends Service {

    protected static final int GPS_SERVICE_ID = 1;

    /**
     * The last parameter shadows the class constant, so the posted id is whatever the caller
     * passes.
     */
    protected <T extends BaseSlidingActivity> Notification showNotification(Context context,
                                                                            Class<T> activityClassToStart, int resourceIcon, String appName, int GPS_SERVICE_ID) {

        Intent intent = new Intent(context, activityClassToStart);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so a tap
        // always delivers the newest intent.
        PendingIntent pedingIntent = PendingIntent.getActivity(context, 1531, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), resourceIcon);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.app_name) + " " + appName).setSmallIcon(resourceIcon)
                .setContentIntent(pedingIntent);

        // The large icon is decoded from the same resource as the small one and is set only when
        // decoding returns a bitmap.
        if (largeIcon != null) {
            mBuilder.setLargeIcon(largeIcon);
        }

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // the id allows updating the notification later on
        mNotificationManager.notify(GPS_SERVICE_ID, notification);
        return notification;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getServiceId and getServiceNotification run inside super.onCreate, before the subclass's
        // own onCreate body, so they must not rely on fields that body sets.
        startForeground(getServiceId(), getServiceNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract Notification getServiceNotification();

    protected abstract int getServiceId();
}
