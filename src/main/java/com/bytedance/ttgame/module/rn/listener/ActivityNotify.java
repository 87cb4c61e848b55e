package com.bytedance.ttgame.module.rn.listener;

/**
 * An activity's red-dot notice: its id (the activity url) and the notice's type, count and text.
 */
public class ActivityNotify {
    public String id;
    public Notify notify = new Notify();

    public static class Notify {
        public int type;
        public int count;
        public String custom;
    }
}
