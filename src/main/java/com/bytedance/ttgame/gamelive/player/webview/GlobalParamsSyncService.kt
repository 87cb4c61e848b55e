/*
 * Binder stub that passes each non-null JSON string of global params to
 * GameLiveContext.syncGlobalParams and ignores null strings.
 */
package com.bytedance.ttgame.gamelive.player.webview

import com.bytedance.ttgame.gamelive.framework.GameLiveContext
import com.bytedance.ttgame.gamelive.framework.IGlobalParamsSync

internal class GlobalParamsSyncService : IGlobalParamsSync.Stub() {
  override fun syncToSubProcess(jsonStr: String?) {
    jsonStr?.let { GameLiveContext.syncGlobalParams(it) }
  }
}
