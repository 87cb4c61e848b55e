package com.bytedance.ttgame.module.rn.utils;

public class NumberUtil {
    /** The number the text holds, 0 when it holds none. */
    public static int safeConvert(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
