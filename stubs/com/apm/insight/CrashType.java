// Stand-in for the maker's APM crash SDK (com.apm.insight, not served): the kinds of crash it reports.
package com.apm.insight;

public enum CrashType {
    JAVA, NATIVE, ANR;

    public String getName() {
        return name().toLowerCase();
    }
}
