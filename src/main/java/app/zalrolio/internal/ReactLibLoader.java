/*
 * Decides once, when the class is first loaded, whether React Native can run on this device. The
 * static initializer sets up SoLoader and the bridge's native code and records the outcome in
 * reactSupported, which isReactSupported only reads. isX86Cpu separately reports whether the
 * primary ABI is x86.
 */
package app.zalrolio.internal;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.soloader.SoLoader;

/**
 * 兼容 React 加载逻辑.
 */
public class ReactLibLoader {
    private static final String TAG = "CpuUtils";
    /**
     * Written only by the static initializer, so its value is fixed for the life of the process.
     */
    private static boolean reactSupported;

    static {
        // Any Throwable, including an UnsatisfiedLinkError from missing native libraries, is
        // caught so that loading this class never fails.
        try {
            SoLoader.init(BRNManager.newInstance().getApplicatonContext(), false);
            ReactBridge.staticInit();
            reactSupported = true;
        } catch (Throwable e) {
            BRNLogger.d("fp", "This device not support React jni lib, so downgrade React features!!");
            reactSupported = false;
            Log.d("fp", e.getMessage());
        }

        // Runs after the try block, so below API 21 the result is false even when the native
        // libraries loaded.
        if (Build.VERSION.SDK_INT < 21) {
            reactSupported = false;
        }
    }

    /**
     * 用于读取 CPU 架构
     */
    public static boolean isX86Cpu() {
        try {
            // Only the primary ABI is inspected. Any value containing "x86", such as "x86_64",
            // returns true; everything else counts as arm.
            String cpuArchitecture = Build.CPU_ABI.contains("x86") ? "x86" : "arm";
            BRNLogger.d("cpu", "cpu architecture is " + cpuArchitecture);
            if (!TextUtils.isEmpty(cpuArchitecture) && cpuArchitecture.equalsIgnoreCase("x86")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.d("fp", e.getMessage());
        }
        return false;
    }

    /**
     * 返回当前设备是否支持 React
     *
     * @return true-React 支持，false-React 不支持
     */
    public static boolean isReactSupported() {
        return reactSupported;
    }
}
