package com.bytedance.ttgame.gamelive.framework.douyin

import android.app.Activity
import android.content.Context

/**
 * [IDouyinAbilityProvider]提供抖音侧能力，目前包括以下能力：
 * 抖音侧授权能力：[IAuthAbility]，包括获取access_token授权以及解绑功能
 * 抖音侧开播能力：[IAnchorAbility]，包括开始直播，正在直播以及结束直播的能力
 * 抖音侧观播能力：[IAudienceAbility] 包括获取直播列表，观众跳转直播间等能力
 */
interface IDouyinAbilityProvider {
    /**
     * SCOPE_* values go to requestAuth as authScope; SCENE_* values go to getLiveList as scene.
     */
    companion object {
        /**
         * Audience scope, for the watching abilities in IAudienceAbility.
         */
        const val SCOPE_AUDIENCE = 0
        /**
         * Broadcast scope, for the streaming abilities in IAnchorAbility.
         */
        const val SCOPE_BROADCAST = 1

        /**
         * Scene string passed as-is to getLiveList; use only these two constants.
         */
        const val SCENE_MATCH = "match"
        const val SCENE_NORMAL = "normal"
    }

    /**
     * 初始化抖音侧能力
     */
    fun init(context: Context)

    /**
     * 观播能力，包括获取直播列表与跳转直播间
     */
    fun getAudienceAbility(): IAudienceAbility

    /**
     * 抖音开播侧能力，包括开播状态查询，开始开播与结束开播
     */
    fun getAnchorAbility(): IAnchorAbility

    /**
     * 抖音授权能力
     */
    fun getAuthAbility(): IAuthAbility

    /**
     * 授权能力
     * 1.获取抖音授权access_token
     * 2.解除授权
     */
    interface IAuthAbility {
        /**
         * 进行抖音授权，在授权成功后会拿到access_token
         *
         * @param authScope 抖音授权scope，[SCOPE_AUDIENCE]或[SCOPE_BROADCAST]
         * @param forceNewToken 是否强制获取新的token
         * @param callback 抖音授权结果回调
         */
        fun requestAuth(authScope: Int,
                        forceNewToken: Boolean,
                        callback: IAuthCallback)

        /**
         * 通知抖音解绑授权
         *
         * @param callback 解绑结果回调
         */
        fun revokeAuth(callback: IAuthCallback)
    }


    /**
     * 开播侧能力，包括查询开播状态，开始开播与结束开播
     */
    interface IAnchorAbility {
        /**
         * 查询抖音开播状态
         *
         * @return 抖音的开播状态，true表示正在直播，false表示未开播
         */
        fun isLiving(): Boolean

        /**
         * 开始开播
         */
        fun startLive(activity: Activity)

        /**
         * 结束开播
         */
        fun stopLive(activity: Activity)
    }


    /**
     * 观播侧能力，包括展示直播列表，拉起抖音直播间等能力
     */
    interface IAudienceAbility {
        /**
         * 获取抖音直播列表
         *
         * @param scene 调用场景，[SCENE_MATCH]或[SCENE_NORMAL]
         * @param isRefresh 是否为刷新请求
         * @param pageCount 获取直播间数量
         * @param callback 获取直播列表的回调
         */
        fun getLiveList(scene: String, isRefresh: Boolean,
                        pageCount: Int,
                        callback: ILiveListCallback)

        /**
         * 获取关注主播列表的接口
         *
         * @param callback 获取直播列表的回调
         */
        fun getFollowList(callback: ILiveListCallback)

        /**
         * 拉起抖音直播间（通过全屏方式）
         *
         * @param roomId 进入的直播间的id
         */
        fun enterLiveRoom(roomId: String)

        /**
         * 拉起抖音直播间（通过小窗方式）
         * @param roomId 进入的直播间的id
         * @param liveWindowCallBack 浮窗展示监听，调用closeLiveWindow()关闭直播小窗
         */
        fun enterLiveRoom(roomId: String,liveWindowCallBack: ILiveWindowCallBack)

        /**
         * 关闭直播小窗
         */
        fun closeLiveWindow()
    }

    /**
     * Listener for the small-window enterLiveRoom overload; closeLiveWindow dismisses that window.
     */
    interface ILiveWindowCallBack{
        fun onFloatingViewShow()
        fun onFloatingViewDismiss()
        fun onFullScreenClose()
    }
}
