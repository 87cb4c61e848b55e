package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.subprocessrenderview.internal.activity.ViewRenderActivity

/**
 * Adds nothing to ViewRenderActivity; exists only as its own class name.
 */
class Lower29MainProcessRenderActivity : ViewRenderActivity()
