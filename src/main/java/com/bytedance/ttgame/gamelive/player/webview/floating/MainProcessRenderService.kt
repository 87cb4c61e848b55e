/*
 * Plain ViewRenderService; only its own class name differs from the base.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderService

class MainProcessRenderService : ViewRenderService()
