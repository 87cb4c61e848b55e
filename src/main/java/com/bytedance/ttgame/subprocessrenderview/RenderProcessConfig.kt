package com.bytedance.ttgame.subprocessrenderview

import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderService
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity

/**
 *  渲染配置
 */
interface RenderProcessConfig {
    /**
     * 声明渲染service
     */
    fun getServiceClass(): Class<out ViewRenderService>

    /**
     * 渲染进程入口，需要继承 ProxyRenderActivity
     */
    fun getRenderEntry(): Class<out ProxyRenderActivity>
}
