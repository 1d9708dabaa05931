/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/** Receives pushes and shows each one as a notification ("title" and "message" of the data). */
public class NCMBFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "push";

    private static int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle bundle = getBundleFromRemoteMessage(message);
        String title = bundle.getString("title");
        if (title == null) {
            title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(bundle.getString("message", ""))
                .setAutoCancel(true);
        manager.notify(++notificationId, builder.build());
    }

    /** The message's data map as a Bundle of strings. */
    protected Bundle getBundleFromRemoteMessage(RemoteMessage message) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
