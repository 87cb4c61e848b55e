/*
 * Forwards its start and bind callbacks to a command handler object that is found by reflection on
 * first use and cached in cmdHandler. When the handler cannot be loaded, start requests return
 * START_NOT_STICKY and binding returns null.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bytedance.ttgame.module.screenrecord.aab.AabUtil

class SRService: Service() {

    private var cmdHandler: IRecordCmdHandler? = null
    override fun onCreate() {
        super.onCreate()
        AabUtil.checkInject(this)
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return getCmdHandler()?.onStartCommand(this, intent, flags, startId) ?: START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return getCmdHandler()?.onBind(this, intent)
    }


    private fun getCmdHandler(): IRecordCmdHandler? {
        // A failed lookup leaves the field null, so the lookup is retried on the next callback.
        if (cmdHandler != null) return cmdHandler

        try {
            // The handler is a Kotlin object resolved by reflection through its INSTANCE field
            val clazz = Class.forName("com.bytedance.ttgame.module.screenrecord.recoder.RecordCmdHandler")
            if (clazz != null) {
                cmdHandler = clazz.getDeclaredField("INSTANCE").get(clazz) as IRecordCmdHandler
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return cmdHandler
    }
}
