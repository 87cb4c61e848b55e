package com.bytedance.ttgame.module.rn.listener;

/**
 * The player's role and server, as the game reports them.
 */
public class GameInfo {
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;

    public String getRoleid() {
        return roleId;
    }

    public String getRolename() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServername() {
        return serverName;
    }
}
