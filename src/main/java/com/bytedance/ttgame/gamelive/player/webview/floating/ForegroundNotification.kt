/*
 * Supplies SubProcessRenderView's NotificationProvider with a notification whose title comes from
 * a string resource, using the default app icon and the current time. On API 26 and above it first
 * creates the "unite_game_live" channel with default importance and builds against it. Older
 * versions build without a channel.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.bytedance.react.framework.player.R
import com.bytedance.ttgame.subprocessrenderview.NotificationProvider

class ForegroundNotification : NotificationProvider {
    override fun createNotification(context: Context): Notification {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: Notification.Builder
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a duplicate, so each call can repeat this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "unite_game_live",
                "unite_game_live",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
            builder = Notification.Builder(context, "unite_game_live")
        } else {
            builder = Notification.Builder(context)
        }
        // setWhen stamps the time the notification is built.
        return builder.setContentTitle(context.getString(R.string.game_live_notification_title))
            .setSmallIcon(android.R.drawable.sym_def_app_icon)
            .setWhen(System.currentTimeMillis())
            .build()
    }
}
