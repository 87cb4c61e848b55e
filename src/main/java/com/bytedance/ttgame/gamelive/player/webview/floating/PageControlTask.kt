/*
 * Runnable that forwards a page-control type code to FloatingManager.
 */
package com.bytedance.ttgame.gamelive.player.webview.floating

internal class PageControlTask(private val type: Int) : Runnable{
  override fun run() {
    FloatingManager.notifyPageControl(type)
  }
}
