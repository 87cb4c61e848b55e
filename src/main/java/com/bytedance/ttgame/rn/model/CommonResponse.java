package com.bytedance.ttgame.rn.model;

public class CommonResponse {
    public int code;
    public String message;
    public CommonBundle data;

    public static class CommonBundle {
        public String geckoCommonChannelName;
    }
}
