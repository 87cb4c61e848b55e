/*
 * Counts how many URLs were served through Gecko and how many were not. recordHit updates the
 * totals, and reportHits logs them and sends them with the distinct missed URLs as one gecko_hit
 * event.
 */
package com.bytedance.ttgame.gamelive.player.webview.gecko

import com.bytedance.ttgame.gamelive.framework.AlogLogger
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter
import com.bytedance.ttgame.gamelive.framework.monitor.toJson
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Gecko命中统计&结果上报
 */
class GeckoHitCalculator {

    private val tag = "GeckoHitCalculator"

    private var hitCount: Int = 0

    private var unHitCount: Int = 0

    /**
     * A set, so a URL missed twice adds 2 to unHitCount but appears here once.
     */
    private val unHitUrls: CopyOnWriteArraySet<String> = CopyOnWriteArraySet()

    /**
     * 打印并上报命中统计
     */
    fun reportHits() {
        AlogLogger.info(tag, "gecko_hit hitCount $hitCount unHit $unHitCount")
        // Nothing resets the counters, so each call reports running totals. With no records yet,
        // only the log line is written.
        if (hitCount > 0 || unHitCount > 0) {
            SDKEventReporter.report(
                "gecko_hit", null,
                toJson("hitCount" to hitCount, "unHitCount" to unHitCount),
                toJson("unHitUrls" to unHitUrls)
            )
        }
    }

    /**
     * 记录url的命中结果
     */
    fun recordHit(url: String, isHit: Boolean) {
        if (isHit) {
            hitCount++
        } else {
            unHitCount++
            unHitUrls.add(url)
        }
    }
}
