/*
 * Works out whether the screen has a notch or cutout and how tall it is, using a separate probe
 * per vendor, and can mark a window to draw into the cutout on two vendors. getNotchType picks the
 * probe from Build.BRAND, stores the outcome in the static notchType and notchHeight, and sets
 * initialized so later calls just return that cache; cacheNotchHeight can fill the cache before
 * detection runs. Most probes go through vendor classes, hidden methods, system properties, system
 * features or framework resources, and turn a failure into false or zero. The height getters read
 * the cache after detection and the ScreenUtils default before it.
 */
package gsdk.impl.webview.isolate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 异性屏幕适配工具类
 * <p>
 * 包含各大厂商(华为、小米、OPPO、VIVO等)的刘海屏、挖孔屏适配方案
 */
public class ConcaveScreenUtils {

    /**
     * API level 27, exposed for callers; the checks in this class compare only against ANDROID_P.
     */
    public static final int ANDROID_O_MR1 = 27;
    /**
     * API level 28, the first level with DisplayCutout, which the OnePlus paths read through the
     * activity window.
     */
    private static final int ANDROID_P = 28;

    /**
     * 是否已初始化
     */
    private static boolean initialized = false;


    /**
     * 未检测时的刘海类型
     */
    private static final int NOTCH_NONE = -0x1;
    /**
     * 缓存的刘海类型：1 有刘海，0 无刘海
     */
    private static int notchType = NOTCH_NONE;

    /**
     * 刘海高度，单位px
     */
    private static float notchHeight = 0;

    /**
     * Probes only while initialized is false and the context is non-null; afterwards it returns
     * the cached value without touching the context. Before any detection a null context returns
     * NOTCH_NONE (-1). The brand match ignores case, so "HUAWEI" and "honor" both take the Huawei
     * branch.
     */
    public static int getNotchType(Context context) {
        if (context != null && !initialized) {
            String brand = Build.BRAND;
            // Every probing call first resets the height to the ScreenUtils default; only the
            // Huawei and Xiaomi branches replace it afterwards.
            notchHeight = ScreenUtils.getDefaultNotchHeight(context);
            if (brand.equalsIgnoreCase("Honor") || brand.equalsIgnoreCase("huawei")) {
                //华为
                notchType = isHuaweiNotch(context) ? 0x00000001 : 0;
                // The vendor height replaces the default only on a positive detection, so a
                // notch-free Huawei keeps the default height from above.
                if (notchType > 0) {
                    notchHeight = getHuaweiNotchHeight(context);
                }

                initialized = true;
            } else if (brand.equalsIgnoreCase("Xiaomi")) {
                //小米
                notchType = isMiuiNotch() ? 0x00000001 : 0;
                if (notchType > 0) {
                    // On Xiaomi the framework status bar height stands in for the notch height.
                    notchHeight = getMiuiStatusBarHeight(context);
                }

                initialized = true;
            } else if (brand.equalsIgnoreCase("OPPO")) {
                //oppo
                boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                notchType = hasOppoHeteromorphism(context, isPortrait) ? 0x00000001 : 0;

                initialized = true;
            } else if (brand.equalsIgnoreCase("vivo")) {
                //vivo
                notchType = hasNotch(context) ? 0x00000001 : 0;

                initialized = true;
            } else if (brand.equalsIgnoreCase("samsung")) {
                //三星
                notchType = isSamsungNotch(context) ? 0x00000001 : 0;

                initialized = true;
            } else if (brand.equalsIgnoreCase("oneplus")) {
                //oneplus
                initialized = getOnePlusNotchCount(context) != -1;
            } else if (brand.equalsIgnoreCase("zte")) {
                //中兴
                notchType = isZteNotch(context) ? 0x00000001 : 0;

                initialized = true;
            } else if (brand.equalsIgnoreCase("Meizu")) {
                // 魅族
                notchType = isMeizuFringeDevice(context) ? 0x00000001 : 0;

                initialized = true;
            } else if (brand.equalsIgnoreCase("Lenovo")) {
                // Lenovo 联想
                notchType = hasConfigNotch(context) ? 0x00000001 : 0;

                initialized = true;
            } else {
                // Any other brand ends detection at once, leaving notchType at NOTCH_NONE and the
                // height at the default on a first call.
                initialized = true;
            }
        }

        return notchType;
    }

    /**
     * 设置 刘海类型及其高度
     *
     * @param height 刘海高度，单位px注意是px
     * @param has    是否有刘海
     */
    public static void cacheNotchHeight(int height, boolean has) {
        // Takes effect only before detection and only when has is true; has == false is ignored,
        // so a later getNotchType still probes. Example: cacheNotchHeight(80, true) makes
        // getNotchType return 1 without probing and getNotchHeightPx return 80.
        if (!initialized) {
            if (has) {
                notchType = 0x00000001;
                notchHeight = height;
                initialized = true;
            }
        }
    }

    /**
     * Divides by display density, e.g. 84 px at density 3.0 gives 28 dp.
     */
    private static float pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * 获取刘海的高度，单位dp
     *
     * @param context
     * @return
     */
    public static float getNotchHeightDp(Context context) {
        //需要先初始化
        if (null != context && initialized) {
            // After detection the cached px height is converted; before it the ScreenUtils default
            // is converted without being stored, so the answer can change once getNotchType runs.
            return pxToDp(context, ConcaveScreenUtils.notchHeight);
        } else if (context != null && !initialized) {
            return pxToDp(context, ScreenUtils.getDefaultNotchHeight(context));
        }
        Log.e("ConcaveScreenUtils", "context is null");
        return 0;
    }


    /**
     * Same branches as getNotchHeightDp but without conversion; a null context logs and yields 0.
     */
    public static float getNotchHeightPx(Context context) {
        //需要先初始化
        if (null != context && initialized) {
            return ConcaveScreenUtils.notchHeight;
        } else if (context != null && !initialized) {
            return ScreenUtils.getDefaultNotchHeight(context);
        }
        Log.e("ConcaveScreenUtils", "context is null");
        return 0;
    }

    /***
     * 判断是否有刘海
     * @return
     */
    @Deprecated
    public static boolean hasNotch(Context context) {
        // Combines the FtFeature checks with the OPPO system feature; getNotchType uses this for
        // the vivo brand.
        return hasFtNotch() || isOppoNotch(context);
    }

    /**
     * Xiaomi 判断是否是刘海屏
     *
     * @return
     */
    @Deprecated
    public static boolean isMiuiNotch() {
        // Calls the hidden static SystemProperties.getInt(key, 0) by reflection; any failure keeps
        // 0, and only the value 1 counts as a notch.
        int result = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            result = (int) get.invoke(c, "ro.miui.notch", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == 1;
    }

    /**
     * Xiaomi 如果是刘海屏小米手机 获取高度
     *
     * @param context
     * @return
     */
    @Deprecated
    public static int getMiuiStatusBarHeight(Context context) {
        // Re-reads the MIUI property, so it returns 0 on devices without the flag even if the
        // status bar resource exists.
        if (isMiuiNotch()) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return 0;
    }


    /**
     * OPPO只能用这个
     */
    @Deprecated
    public static boolean hasNotchWithFlag(Context context, boolean isPortrait) {
        // The isPortrait argument is passed through to the OPPO probe.
        return hasFtNotch() || hasOppoHeteromorphism(context, isPortrait);
    }

    /**
     * 这个只针对华为手机有用,不然还是要用上面的方法,会有误差
     *
     * @param context
     * @return
     */
    @Deprecated
    public static boolean hasNotchFeature(Context context) {
        return hasFtNotch() || isHuaweiNotch(context);
    }

    /**
     * Samsung 通过 config_mainBuiltInDisplayCutout 配置判断是否有刘海
     *
     * @param context
     * @return
     */
    @Deprecated
    public static boolean isSamsungNotch(Context context) {
        // Any non-empty cutout spec string in the framework resources counts as a notch; a missing
        // resource (id 0), an empty string or any exception gives false.
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            return !TextUtils.isEmpty(spec);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 是否存在刘海屏，除华为手机和OPPO手机 其他手机可以用
     *
     * @return
     */
    @Deprecated
    public static boolean hasFtNotch() {
        // True if either the int feature id or the named hole-screen feature is reported.
        return isFtNotchSupported() || isVivoHoleScreen();
    }

    /**
     * 通过FtFeature判断是否存在刘海屏，除华为手机和OPPO手机 其他手机可以用
     */
    @Deprecated
    public static boolean isFtNotchSupported() {
        // Invokes static FtFeature.isFeatureSupport(int) by reflection with the id held in
        // featureNotch; a missing class or method ends in the empty catch and returns false.
        boolean ret = false;
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            int featureNotch = 0x00000020;
            Method mGetMethod = ftFeature.getDeclaredMethod("isFeatureSupport", int.class);
            ret = (boolean) mGetMethod.invoke(ftFeature, featureNotch);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 是否存在挖孔屏
     *
     * @return
     */
    @Deprecated
    public static boolean isVivoHoleScreen() {
        // Uses the String overload of isFeatureSupport with a feature name instead of an id;
        // failures give false.
        boolean ret = false;
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getDeclaredMethod("isFeatureSupport", String.class);
            ret = (boolean) method.invoke(ftFeature, "vivo.hardware.holescreen");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Oppo手机 是否是有刘海屏
     *
     * @return
     */
    @Deprecated
    public static boolean isOppoNotch(Context context) {
        // Always asks with portrait orientation.
        return hasOppoHeteromorphism(context, true);
    }

    /**
     * OPPO 刘海屏 通过系统特性判断是否有刘海
     *
     * @return
     */
    @Deprecated
    public static boolean hasOppoHeteromorphism(Context context, boolean isPortrait) {
        // Throwable is caught, so even a null context (NullPointerException) gives false.
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 中兴 通过系统特性判断是否有刘海
     */
    @Deprecated
    public static boolean isZteNotch(Context context) {
        // Same approach as the OPPO probe with a different feature name; failures are printed and
        // give false.
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature("com.zte.hardware.display.camera_notch");
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (Throwable ignored) {
            }
        }

        return false;
    }

    /**
     * OnePlus 判断是否是刘海屏
     *
     * @param context
     * @return
     */
    @Deprecated
    public static boolean isOnePlusNotch(Context context) {
        // Both -1 (unknown) and 0 count as no notch; only a positive count does.
        return ("oneplus".equalsIgnoreCase(Build.BRAND)) && getOnePlusNotchCount(context) > 0;
    }

    /**
     * 获取刘海数量，无法判断时返回 -1
     *
     * @see #isOnePlusNotch(Context)
     */
    @Deprecated
    private static int getOnePlusNotchCount(Context context) {
        String MODEL = Build.MODEL;
        int count = -1;
        try {
            if (!MODEL.startsWith("GM190") &&
                    !MODEL.startsWith("HD190")) {
                if (MODEL.startsWith("GM191") ||
                        MODEL.startsWith("HD191") ||
                        MODEL.startsWith("GM192") ||
                        MODEL.startsWith("HD192")) {
                    return 0;
                }
                // Android P 以上通过 DisplayCutout 获取，取不到窗口时返回 -1
                if (Build.VERSION.SDK_INT >= ANDROID_P) {
                    Activity activity = getActivity(context);
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            return window.getDecorView().getRootWindowInsets().getDisplayCutout()
                                    .getBoundingRects().size();
                        }
                    }
                    return count;
                }
                if (!MODEL.endsWith("A6000") && !MODEL.endsWith("A6010")) {
                    return 0;
                }
            }
            count = 1;
        } catch (Throwable t) {
        }
        return count;
    }

    /**
     * OnePlus 获取刘海安全区域的距离
     */
    @Deprecated
    public static int getOnePlusSafeInset(Context context, boolean isPortrait) {
        // Non-OnePlus brands give 0. On API 28+ it returns the cutout's top inset in portrait and
        // left inset in landscape, in pixels; below 28 the A6000/A6010 models get getNotchHeightDp
        // cast to int, so that path is in dp. Anything else, or any exception, returns 0.
        if (!("oneplus".equalsIgnoreCase(Build.BRAND))) {
            return 0;
        }
        String MODEL = Build.MODEL;
        try {
            if (Build.VERSION.SDK_INT >= ANDROID_P) {
                Activity activity = getActivity(context);
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();

                        return isPortrait ? displayCutout.getSafeInsetTop() : displayCutout.getSafeInsetLeft();
                    }
                }
            } else if (MODEL.endsWith("A6000") || MODEL.endsWith("A6010")) {
                return (int) getNotchHeightDp(context);
            }
        } catch (Throwable t) {
        }
        return 0;
    }

    /**
     * getRealMetrics measures the whole display including system bar areas; a null context gives
     * 0.
     */
    private static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * 华为手机 刘海工具类
     *
     * @param context
     * @return
     */
    @Deprecated
    public static boolean isHuaweiNotch(Context context) {
        // Loads the vendor class through the context's class loader and calls its static
        // hasNotchInScreen; any failure, including a null context, is printed and returns false.
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 如果是华为手机  获取刘海的高度
     *
     * @param context
     * @return
     */
    @Deprecated
    public static int getHuaweiNotchHeight(Context context) {
        // Index 1 of the vendor array is read as the height; a zero or negative value is replaced
        // by 28 dp converted to px by ScreenUtils.dpToPx.
        int height = getHuaweiNotchSize(context)[1];
        // 取不到有效高度时使用 28dp 转成的 px
        if (height <= 0) {
            height = (int) ScreenUtils.dpToPx(context, 28f);
        }
        return height;
    }

    @Deprecated
    public static int getHuaweiNotchWidth(Context context) {
        // Index 0 of the vendor array is read as the width; 0 when the vendor call fails.
        return getHuaweiNotchSize(context)[0];
    }

    private static int[] getHuaweiNotchSize(Context context) {
        // Starts as {0, 0}, which is what a null context or any reflection failure returns; on
        // success the vendor array replaces it.
        int[] ret = new int[]{0, 0};
        if (context == null) {
            return ret;
        }
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }


    /**
     * 获取Activity
     */
    private static Activity getActivity(Context context) {
        // Walks down ContextThemeWrapper base contexts until it reaches an Activity; an
        // Application, or any wrapper that is not a ContextThemeWrapper, yields null.
        if (context == null) {
            return null;
        }

        if (context instanceof Application) {
            return null;
        }

        // Activity is itself a ContextThemeWrapper, so this test must come before the unwrapping
        // step or the Activity would be skipped for its base context.
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextThemeWrapper) {
            return getActivity(((ContextThemeWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * 刘海屏全屏显示 FLAG
     */
    public static void setNotchFullscreen(Window window) {
        // A null window is ignored; both helpers check the brand themselves, so on other devices
        // this call changes nothing.
        if (null == window) {
            return;
        }
        addHuaweiNotchFlag(window);//华为
        addXiaomiExtraFlags(window);//小米
    }

    /**
     * 华为 设置刘海屏全屏显示 FLAG
     */
    private static void addHuaweiNotchFlag(Window window) {
        // Only Huawei and Honor brands proceed. The window's current LayoutParams are wrapped in
        // the vendor LayoutParamsEx and FLAG_HUAWEI_NOTCH is added through its addHwFlags; a
        // missing class or method is logged at debug level.
        String brand = android.os.Build.BRAND;
        // 非华为手机不处理
        if (!("huawei".equalsIgnoreCase(brand) || "Honor".equalsIgnoreCase(brand))) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(lp);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_HUAWEI_NOTCH);
        } catch (Exception e) {
            Log.d("ConcaveScreenUtils", e.getLocalizedMessage());
        }
    }


    /**
     * Flag bit handed to the vendor addHwFlags call in addHuaweiNotchFlag.
     */
    private static final int FLAG_HUAWEI_NOTCH = 0x00000100;
    private static final int FLAG_HUAWEI_NOTCH_ROUNDED = 0x00000200;
    private static final int FLAG_HUAWEI_CUTOUT = 0x00000400;

    /**
     * Secure-settings key read by isNotchDisplayHidden, which treats only the value 1 as true.
     */
    private static final String DISPLAY_NOTCH_STATUS_KEY = "display_notch_status";

    public static boolean isNotchDisplayHidden(Context context) {
        // A missing setting reads as 0, which this method reports as shown.
        return Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS_KEY, 0) == 1;
    }


    /**
     * Same value as the feature id that isFtNotchSupported passes, which it writes as its own
     * local literal.
     */
    private final static int FT_NOTCH_FEATURE_ID = 0x00000020;


    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度的像素值
     */
    public final static int getStatusBarHeight(Context context) {
        // Returns the framework status_bar_height dimension in pixels; a null context or a missing
        // resource gives 0. Unlike getMiuiStatusBarHeight there is no notch check.
        if (null == context) {
            return 0;
        }
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 小米 通过 Window.addExtraFlags 设置刘海区域全屏显示
     */
    public static void addXiaomiExtraFlags(Window window) {
        // 非小米手机不处理
        if (!("xiaomi".equalsIgnoreCase(Build.BRAND))) {
            return;
        }
        try {
            //addExtraFlags相当于调用了getAttributes().extraFlags |= extraFlags;
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            // Three bits are ORed into one mask so a single reflective call sets them all; they
            // are the same values as the three FLAG_HUAWEI_* constants, written as literals.
            int flag = 0x00000100 | 0x00000200 | 0x00000400;
            method.invoke(window, flag);
        } catch (Exception e) {
            // A missing hidden addExtraFlags method is only logged; the window stays unchanged.
            Log.e("ConcaveScreenUtils", "addExtraFlags not found:" + e.getLocalizedMessage());
        }
    }

    /**
     * Lenovo 判断是否是刘海屏
     *
     * @return
     */
    public static boolean hasConfigNotch(Context context) {
        // Reads the framework bool config_screen_has_notch; a missing resource gives false. There
        // is no try block here, so a null context throws.
        boolean hasNotch = false;
        final int resId = context.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
        if (resId > 0) {
            hasNotch = context.getResources().getBoolean(resId);
        }
        return hasNotch;
    }

    /**
     * 魅族 反射 flyme.config.FlymeFeature 的 IS_FRINGE_DEVICE 判断是否是刘海屏
     *
     * @param context
     * @return
     */
    public static boolean isMeizuFringeDevice(Context context) {
        // Reads the static boolean IS_FRINGE_DEVICE by reflection; the context is not consulted,
        // and any failure is logged and gives false.
        boolean isFringeDevice = false;
        try {
            Class<?> clazz = Class.forName("flyme.config.FlymeFeature");
            Field field = clazz.getDeclaredField("IS_FRINGE_DEVICE");
            isFringeDevice = (boolean) field.get(null);
        } catch (Exception e) {
            Log.e("ConcaveScreenUtils", e.toString());
        }
        return isFringeDevice;
    }
}
