/*
 * Builds the ongoing notification shown for a VPN connection, and offers a helper that writes text
 * commands to a local socket. buildNotification takes its title from buildTitle and its icon from
 * ConnectionIconStore for the given status. It adds a tap action that opens an activity and a
 * cancel action that broadcasts a disconnect request. The instance holds only the Context used for
 * strings, icons and pending intents.
 */
package com.valtavo.network.general

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.LocalSocket
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.valtavo.network.R
import com.valtavo.network.general.entities.OpenVPNConnectionStatus
import com.valtavo.network.preferences.ConnectionIconStore
import java.io.IOException

open class VpnNotificationManager(private val context: Context) {

    private fun buildTitle(country: String?) : String
    {
        // A null country means there is no connection, so the title uses the not-connected string
        // instead of formatting a country name.
        return if (country == null) context.getString(R.string.state_not_connected) else context.getString(R.string.notifcation_title, country)
    }

    open fun buildNotification(country: String?, message: String, whenMillis: Long, status: OpenVPNConnectionStatus): Notification
    {
        // On Android 8 and later, a notification channel with this id must already exist, or the
        // notification is not shown.
        val notificationBuilder = NotificationCompat.Builder(context, "Default notification channel")

        notificationBuilder.setSmallIcon(ConnectionIconStore.getConnectionIcon(context, status))
        notificationBuilder.setContentTitle(buildTitle(country))

        // Tapping the notification opens this app's activity that handles this URI.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("openvpn-network-sdk://content")).setPackage(context.packageName)
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE))
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE)
        // The chronometer counts up from the notification's when time, so the timestamp set below
        // controls the elapsed time shown.
        notificationBuilder.setUsesChronometer(true)
        notificationBuilder.priority = Notification.PRIORITY_LOW

        notificationBuilder.setContentText(message)
        notificationBuilder.setOnlyAlertOnce(true)
        notificationBuilder.setLocalOnly(true)
        notificationBuilder.setOngoing(true)
        notificationBuilder.setTicker(null)

        // The cancel action sends this broadcast to this app only; a receiver must register this
        // action for it to disconnect.
        val disconnectIntent = Intent("com.valtavo.network.general.DISCONNECT_VPN").setPackage(context.packageName)
        notificationBuilder.addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                context.getString(R.string.cancel_connection),
                PendingIntent.getBroadcast(context, 0, disconnectIntent, PendingIntent.FLAG_IMMUTABLE)
        )

        // A zero or negative value leaves the builder's default timestamp in place.
        if (whenMillis > 0) {
            notificationBuilder.setWhen(whenMillis)
        }

        return notificationBuilder.build()

    }

    companion object {
        @JvmStatic
        fun sendCommands(localSocket: LocalSocket, vararg commands: String): Boolean {
            // Each command is written and then flushed in turn. The first IOException stops the
            // loop and returns false, and any commands sent before it stay sent.
            return try {
                commands.forEach { command ->
                    localSocket.outputStream.write(command.toByteArray())
                    localSocket.outputStream.flush()
                }
                true
            } catch (ignore: IOException) {
                false
            }
        }
    }
}
