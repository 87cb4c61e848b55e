/*
 * Contract for a worker that handles each intent delivered to a service, receiving that service as
 * context.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Service
import android.content.Intent

internal interface IWorker {
    fun onHandleIntent(service: Service, intent: Intent?)
}
