/*
 * Process-wide holder for the quality module's settings: process role, cache, executors, process
 * name and version info. Any code can read the values, but only set or setCache can change them.
 * set replaces every field at once, so a null argument clears the previous cache, executor or
 * scheduler. Before the first call, the fields hold false, null, empty strings and -1.
 */
package com.bytedance.ttgame.module.quality.api

import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

object Quality {

    var isMainProcess = false
        private set
    var cache: ICache? = null
        private set
    var executor: ExecutorService? = null
        private set
    var scheduler: ScheduledExecutorService? = null
        private set
    var processName = ""
        private set
    var appVersion = ""
        private set
    var updateVersion = -1
        private set

    /**
     * Replaces only the cache and leaves the other fields as they were.
     */
    fun setCache(cacheImpl: ICache) {
        cache = cacheImpl
    }

    /**
     * Callers that only want to change one value must still pass all the others, because every
     * field is overwritten.
     */
    fun set(
        isMainProcess: Boolean,
        cacheImpl: ICache?,
        executorImpl: ExecutorService?,
        schedulerImpl: ScheduledExecutorService?,
        processName: String,
        appVersion:String,
        updateVersion: Int
    ) {
        this.isMainProcess = isMainProcess
        this.cache = cacheImpl
        this.executor = executorImpl
        this.scheduler = schedulerImpl
        this.processName = processName
        this.appVersion = appVersion
        this.updateVersion = updateVersion
    }

}
