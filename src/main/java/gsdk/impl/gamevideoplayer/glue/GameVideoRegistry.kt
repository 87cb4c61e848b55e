/*
 * Process-wide holder for the injected player container, the parameter provider that GameInfo
 * reads for its app id fallback, and one shared GameInfo.
 */
package gsdk.impl.gamevideoplayer.glue

import com.bytedance.ttgame.module.gamevideoplayer.api.glue.IParamsProvider
import com.bytedance.ttgame.module.gamevideoplayer.api.glue.IPlayerInjectContainer

internal object GameVideoRegistry {

    /**
     * 播放器注入
     */
    var playerInjectContainer: IPlayerInjectContainer? = null

    /**
     * 参数提供方
     */
    var paramsProvider: IParamsProvider? = null

    /**
     * 游戏信息
     */
    val gameInfo = GameInfo()
}
