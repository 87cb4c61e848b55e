/*
 * Acts as a host activity that loads a screen record handler object by reflection in onCreate and
 * forwards to it the creation intent, activity results and permission results. The handler is
 * looked up once and kept in screenRecoreHandler. If loading fails, the field stays null and each
 * callback only logs an error instead of forwarding. Each platform callback still runs its super
 * implementation before forwarding.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bytedance.ttgame.module.screenrecord.aab.AabUtil

class ScreenRecordHandlerActivity: Activity() {
    private var screenRecoreHandler: IScreenRecordHandler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AabUtil.checkInject(this)
        try {
            // The handler is a Kotlin object resolved by reflection through its INSTANCE field
            val clazz = Class.forName("com.bytedance.ttgame.module.screenrecord.recoder.ScreenRecordHandler")
            if (clazz != null) {
                screenRecoreHandler = clazz.getDeclaredField("INSTANCE").get(clazz) as IScreenRecordHandler
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The handler's onCreate returns Unit, never null, so the run block executes only when no
        // handler was loaded.
        screenRecoreHandler?.onCreate(this, intent) ?: run {
            Log.e("screenrecord-debug", "Didn't found ScreenRecordHandler:onCreate")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        screenRecoreHandler?.onActivityResult(this, requestCode, resultCode, data) ?: run {
            Log.e("screenrecord-debug", "Didn't found ScreenRecordHandler:onActivityResult")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        screenRecoreHandler?.onRequestPermissionsResult(this, requestCode, permissions, grantResults) ?: run {
            Log.e("screenrecord-debug", "Didn't found ScreenRecordHandler:onActivityResult")
        }

    }
}
