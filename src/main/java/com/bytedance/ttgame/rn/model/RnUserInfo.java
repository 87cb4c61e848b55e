/*
 * Plain data holder for a user's open id, access token and channel.
 */
package com.bytedance.ttgame.rn.model;

public class RnUserInfo {
    public String sdk_open_id;
    public String access_token;
    public String channel;

}
