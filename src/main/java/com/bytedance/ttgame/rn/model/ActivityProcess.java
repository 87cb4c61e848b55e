package com.bytedance.ttgame.rn.model;

/**
 * One step of an activity that a scene shows.
 */
public class ActivityProcess {
    public String processId;
    public String activityId;
    public String url;
    public String inGameId;
    public String max_package_version;
    public String min_package_version;
}
