package com.bytedance.ttgame.gamelive.framework

/**
 * Values are the literal key strings. Renaming a constant is harmless, but changing a value
 * changes the key that every user reads or writes.
 */
internal class ConfigKeys {
    companion object {
        // 是否海外版本
        const val keyIsOversea = "is_oversea"

        // 设备 did
        const val keyDid = "did"

        // 宿主 aid
        const val keyHostAid :String= "host_aid"

        // 全局参数
        const val keyGlobalParams = "global_params"

        // Gecko 依赖类。
        const val keyGeckoDepend = "gecko_depend"

        // 渠道号
        const val keyChannel :String= "channel"

        // installId
        const val keyInstallId :String= "install_id"

        // 宿主APP的 versionCode。
        const val keyVersionCode :String= "version_code"

        // 宿主APP的 VersionName。
        const val keyVersionName :String= "version_name"

        // 是否 DEBUG 版本
        const val keyIsDebug = "is_debug"

        // 用户信息。
        const val keyUserInfo = "user_info"

        // 登录类型
        const val keyLoginType = "login_type"

        // 用户 openId
        const val keyOpenId = "open_id"

        // 用户 accessToken
        const val keyAccessToken = "access_token"

        // 用户 roleId
        const val keyRoleId = "role_id"

        // 用户 roleName
        const val keyRoleName = "role_name"

        // 用户 serverId
        const val keyServerId = "server_id"

        /**
         * Named after the LiveConfig fields for the alog and monitor depend classes.
         */
        const val keyAlogDepend = "alog_depend"

        const val keySdkMonitorDepend = "sdk_monitor_depend"

        const val keyWebMonitorDepend = "web_monitor_depend"

        const val keyCommonMonitorDepend = "common_monitor_depend"

    }
}
