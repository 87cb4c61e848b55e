// Stand-in for the maker's crash SDK (Npth, not served): the kinds of crash; ALL registers for every kind.
package com.bytedance.crash;

public enum CrashType {
    JAVA, LAUNCH, NATIVE, ANR, GAME, ALL
}
