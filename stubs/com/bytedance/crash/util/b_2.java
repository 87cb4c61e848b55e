// Stand-in for the maker's crash SDK (Npth, not served): the process name reports are filed under.
package com.bytedance.crash.util;

public class b_2 {
    private static volatile String sProcessName;

    public static void setCurProcessName(String name) {
        sProcessName = name;
    }
}
