package com.mellania.texttransferbetweenmobiledesktop.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.mellania.texttransferbetweenmobiledesktop.R

/**
 * Keeps the app in the foreground, with an ongoing notification, so the phone can go on serving
 * the desktop page. Started by MainActivity.onCreate.
 */
class RunForeGroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "texfer_connection"
        /**
         * startForeground needs a non-zero id.
         */
        private const val NOTIFICATION_ID = 1
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A channel is needed from Android 8; creating an existing channel again leaves its
        // importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notification_channel),
                NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_text))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
        // From Android 10 the type is passed, and it must be among this service's manifest
        // foregroundServiceType values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Not sticky: a restart by the system would come from the background, where Android 12+
        // may refuse startForeground.
        return START_NOT_STICKY
    }

    /**
     * The service is started only; binding is not offered.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
