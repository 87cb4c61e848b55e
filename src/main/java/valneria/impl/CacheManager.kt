package valneria.impl

import com.bytedance.ttgame.module.quality.api.ICache
import com.bytedance.ttgame.module.quality.api.Quality

/**
 * The cached settings store the config gives, shared with the quality module.
 */
object CacheManager {
    fun setCache(cache: ICache) {
        Quality.setCache(cache)
    }
}
