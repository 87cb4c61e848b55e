/*
 * Runs as an IntentService that hands each queued intent to a worker object found by reflection,
 * and lets clients bind to a small interface that reports device memory. Intents are processed one
 * at a time on the service's background thread, and a missing or failing worker is only logged.
 * Binding returns a new stub whose single method queries ActivityManager for current memory info.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.ActivityManager
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.bytedance.ttgame.module.screenrecord.aab.AabUtil
import com.bytedance.ttgame.module.screenrecord.sr.IWorkServiceInterface

class WorkerService: IntentService("screenrecord") {
    override fun onCreate() {
        super.onCreate()
        // With redelivery off, an intent whose processing is cut short by the process being killed
        // is dropped rather than resent.
        setIntentRedelivery(false)
        AabUtil.checkInject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            // The worker is a Kotlin object resolved by reflection through its INSTANCE field
            val workerClass = Class.forName("com.bytedance.ttgame.module.screenrecord.process.Worker")
            if (workerClass != null) {
                (workerClass.getDeclaredField("INSTANCE").get(workerClass) as IWorker)
                        .onHandleIntent(this, intent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return object : IWorkServiceInterface.Stub() {
            /**
             * Returns null when the ActivityManager is unavailable or the query throws.
             */
            override fun getMemoryInfo(): ActivityManager.MemoryInfo? {
                try {
                    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

                    if (manager != null) {
                        val info = ActivityManager.MemoryInfo()
                        manager.getMemoryInfo(info)
                        return info
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                return null
            }
        }
    }



}
