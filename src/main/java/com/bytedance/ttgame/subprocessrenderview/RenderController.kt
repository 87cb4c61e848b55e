package com.bytedance.ttgame.subprocessrenderview

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.bytedance.ttgame.subprocessrenderview.internal.MessageSender

import org.json.JSONObject

/**
 * 远端渲染 RenderController抽象接口
 */
interface RenderController<V : View> {
    /*创建 View
     * 注意，并不代表 View 会在此时真实应用
     */
    @Throws(IllegalAccessException::class)
    fun createView(c: Context, parent: FrameLayout?, args: Bundle?, hostDensity: Float): V

    /*
     * View 被正式渲染上，需要在这里启动绘制等操作。
     */
    fun bindView(context: Context, view: V)

    /**
     * View 被正式渲染上
     */
    fun bindView(context: Context, view: V, env: JSONObject?)

    /**
     * 注册消息交互回调，调用该方法后Render interface实现类内可以通过该对象发送消息。
     */
    fun setCallback(sender: MessageSender?)

    /**
     * View 被销毁，渲染结束
     */
    fun destroyView(context: Context, view: V?)
}
