package valneria.impl

import java.io.File

/**
 * The folder the config names for the SDK's files.
 */
object CacheManager {
    @Volatile
    var cache: File? = null
        private set

    fun setCache(cache: File) {
        this.cache = cache
    }
}
