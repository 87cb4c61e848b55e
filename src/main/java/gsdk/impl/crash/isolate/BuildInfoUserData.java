/*
 * Attaches fixed build details to crash reports: git sha, branch, CPU architecture from `os.arch`
 * and the SDK version passed in. The same map instance is returned for every crash type.
 */
package gsdk.impl.crash.isolate;

import com.bytedance.crash.AttachUserData;
import com.bytedance.crash.CrashType;

import java.util.HashMap;
import java.util.Map;

public class BuildInfoUserData implements AttachUserData {
    public final HashMap<String, String> userData = new HashMap<>();
    public BuildInfoUserData(String sdkVersion) {
        userData.put("git_sha", "20877ea9e");
        userData.put("git_branch", "release_3.14.2.8");
        userData.put("abi", System.getProperty("os.arch"));
        userData.put("sdkVersion", sdkVersion);
    }

    @Override
    public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
        return userData;
    }
}
