/*
 * Builder-style game identity: each setter changes this instance and returns it for chaining, and
 * toJSONObject merges free-form extras with the three ids, taking the app id from the registry's
 * provider when appId is blank.
 */
package gsdk.impl.gamevideoplayer.glue

import com.bytedance.ttgame.module.gamevideoplayer.api.glue.IGameInfo
import org.json.JSONObject

internal class GameInfo private constructor(
    private var appId: String?,
    private var serverId: String?,
    private var roleId: String?
) : IGameInfo {

    /**
     * 额外参数
     */
    private val extras = mutableMapOf<String, Any?>()

    constructor() : this (null, null, null)

    override fun setAppId(appId: String?): IGameInfo {
        this.appId = appId
        return this
    }

    override fun setServerId(serverId: String?): IGameInfo {
        this.serverId = serverId
        return this
    }

    override fun setRoleId(roleId: String?): IGameInfo {
        this.roleId = roleId
        return this
    }

    override fun set(key: String, value: Any?): IGameInfo {
        extras[key] = value
        return this
    }

    override fun toJSONObject(): JSONObject {
        // Extras go in first, so the fixed keys overwrite extras with the same name; org.json's
        // put with null removes the key, so a null serverId drops "server_id".
        return JSONObject(extras).apply {
            // If appId is "" and a provider is registered, its hostAid is written; with no
            // provider the key is left out.
            put("app_id", if (appId.isNullOrEmpty()) GameVideoRegistry.paramsProvider?.hostAid else appId)
            put("server_id", serverId)
            put("role_id", roleId)
        }
    }

    /**
     * Equality and hashCode compare only the three ids; extras are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GameInfo) return false

        if (appId != other.appId) return false
        if (serverId != other.serverId) return false
        if (roleId != other.roleId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId?.hashCode() ?: 0
        result = 31 * result + (serverId?.hashCode() ?: 0)
        result = 31 * result + (roleId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GameInfo(appId=$appId, serverId=$serverId, roleId=$roleId)"
    }
}
