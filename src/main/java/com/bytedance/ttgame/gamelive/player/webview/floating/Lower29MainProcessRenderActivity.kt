package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity

/**
 * Adds nothing to ProxyRenderActivity; exists only as its own class name.
 */
class Lower29MainProcessRenderActivity : ProxyRenderActivity()
