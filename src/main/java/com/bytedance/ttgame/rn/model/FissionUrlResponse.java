package com.bytedance.ttgame.rn.model;

public class FissionUrlResponse {
    public int code;
    public String message;
    public FissionUrl data;

    public static class FissionUrl {
        public String url;
    }
}
