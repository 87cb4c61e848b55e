/*
 * Delegate for a service's start and bind callbacks; onStartCommand supplies the service's start
 * mode, and onBind may return null to refuse binding.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Service
import android.content.Intent
import android.os.IBinder

internal interface IRecordCmdHandler {
    fun onStartCommand(service: Service, intent: Intent?, flags: Int, startId: Int): Int
    fun onBind(service: Service, intent: Intent?): IBinder?

}
