/*
 * Binder callback that reloads SettingsManager from its cache using the context held by
 * GameLiveContext.
 */
package com.bytedance.ttgame.gamelive.player.webview

import com.bytedance.ttgame.gamelive.framework.GameLiveContext
import com.bytedance.ttgame.gamelive.framework.ISettingsSync
import com.bytedance.ttgame.gamelive.framework.settings.SettingsManager

internal class SettingsSyncService : ISettingsSync.Stub() {
  override fun onMainProcessSettingsFetched() {
    // This does nothing while GameLiveContext has no context.
    GameLiveContext.getContext()?.let { SettingsManager.loadFromCache(it) }
  }
}
