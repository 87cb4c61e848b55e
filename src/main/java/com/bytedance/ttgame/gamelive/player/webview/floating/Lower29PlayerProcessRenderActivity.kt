/*
 * ProxyRenderActivity subclass that runs SplitCompatInstaller on itself when it is created.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import android.os.Bundle
import com.bytedance.ttgame.gamelive.framework.util.SplitCompatInstaller
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity

class Lower29PlayerProcessRenderActivity : ProxyRenderActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // This is done before super.onCreate so the base class's setup runs with it already installed.
    SplitCompatInstaller.installSplitCompat(this)
    super.onCreate(savedInstanceState)
  }
}
