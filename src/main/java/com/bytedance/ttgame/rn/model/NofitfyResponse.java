package com.bytedance.ttgame.rn.model;

import java.util.List;

public class NofitfyResponse {
    public int code;
    public String message;
    public List<NotifyData> data;

    public static class NotifyData {
        public String id;
        public Scene.MarketNotice notify;
    }
}
