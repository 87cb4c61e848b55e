/*
 * Delegate for an activity's creation, activity-result and permission-result callbacks; only
 * onCreate must be implemented, as the other two default to doing nothing.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.content.Intent

internal interface IScreenRecordHandler {
    fun onCreate(activity: Activity, intent: Intent)
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)  {

    }
    fun onRequestPermissionsResult(
            activity: Activity,
            requestCode: Int,
            permissions: Array<out String>?,
            grantResults: IntArray?
    ) {

    }
}
