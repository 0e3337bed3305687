/*
 * Registers a single low-importance notification channel with a fixed id, using the caller's name
 * and description. This happens only on Android 8.0 (API 26) and later; on older versions the call
 * does nothing.
 */
package com.valtavo.network.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationChannelManager {
    public static final NotificationChannelManager INSTANCE = new NotificationChannelManager();

    private NotificationChannelManager() {
    }

    public static final void createNotificationChannelIfNeeded(Context context, String channelName, String channelDescription) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(channelName, "channelName");
        Intrinsics.checkParameterIsNotNull(channelDescription, "channelDescription");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every call uses this same id, so repeated calls refer to one channel rather than
            // adding new ones.
            String channelId = "Default notification channel";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) ContextCompat.getSystemService(context, NotificationManager.class);
            // If the system service lookup returns null, no channel is created and the call
            // returns without error.
            if (notificationManager != null) {
                channel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
