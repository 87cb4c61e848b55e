package com.bytedance.ttgame.rn.model;

import java.util.List;

/**
 * A scene of the activities backend (home, war end, icon click, ...) with its activities.
 */
public class Scene {
    public String sceneId;
    public String sceneUrl;
    public List<MarketActivity> activities;

    public static class MarketActivity {
        public String activityId;
        public String activityUrl;
        public String inGameId;
        public String geckoChannelName;
        public String max_package_version;
        public String min_package_version;
        public boolean always_show_icon;
        public MarketNotice mMarketNotice;
        public List<ActivityProcess> mActivityProcessList;
    }

    public static class MarketNotice {
        public String type;
        public String count;
        public String custom;
    }
}
