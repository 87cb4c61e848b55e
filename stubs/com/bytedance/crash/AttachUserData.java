// Stand-in for the maker's crash SDK (Npth, not served): a source of extra fields for crash reports.
package com.bytedance.crash;

import java.util.Map;

public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType crashType);
}
