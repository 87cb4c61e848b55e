package com.bytedance.ttgame.gamelive.framework.douyin

/**
 * 抖音直播间相关信息
 * [ownerNickName]主播昵称
 * [title]直播间标题
 * [roomId]抖音直播间Id
 * [coverUrl]主播封面图URL
 * [ownerAvatar]主播头像
 * [onlineCount]直播间在线人数
 */
data class LiveRoom(
    val roomId: String,
    val coverUrl: String,
    val title: String,
    val ownerNickName: String,
    val ownerAvatar: String,
    val onlineCount: Int
)
