/*
 * Plain data holder for a window's state, which Gson maps to and from JSON with each public field
 * bound to the key of the same name.
 */
package com.bytedance.gumiho.bridge;

import com.google.gson.annotations.SerializedName;

public class RNWindow {
    @SerializedName("windowId")
    public String windowId;

    @SerializedName("isShowing")
    public boolean isShowing;

    @SerializedName("url")
    public String url;

    @SerializedName("type")
    public int type;

    @SerializedName("inGameId")
    public String inGameId;
}
