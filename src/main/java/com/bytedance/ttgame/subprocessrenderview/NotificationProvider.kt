/*
 * Builds a Notification from a Context; SubProcessRenderView.init accepts implementing classes as
 * entry.
 */
package com.bytedance.ttgame.subprocessrenderview

import android.app.Notification
import android.content.Context

/**
 * 通知栏接口
 */
interface NotificationProvider {
    fun createNotification(context: Context): Notification
}
