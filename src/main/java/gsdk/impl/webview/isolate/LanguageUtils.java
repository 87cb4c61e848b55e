/*
 * Switches the app language by setting the process-wide default Locale and rebuilding the resource
 * configuration, and persists the chosen index under "language_config" through SharedPrefsUtils.
 * setLanguageByTag maps a code to an index, getLocaleByIndex maps the index to a Locale, and
 * setLanguageByIndex applies it to the application context and to the given context;
 * getLocalizedContext replays the saved index. getCurrentLanguageTag goes the other way, turning
 * the default Locale back into a code.
 */
package gsdk.impl.webview.isolate;

import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {

    private static final String LANGUAGE_CONFIG_KEY = "language_config";

    /**
     * 根据语言代码设置语言环境
     * 
     * @param baseContext  原始Context
     * @param languageCode 语言代码
     * @return 配置语言后的Context
     */
    public static Context setLanguageByTag(Context baseContext, @LanguageConstants.LanguageCodeType String languageCode) {
        // A switch on a String throws NullPointerException for null; any unlisted code falls to
        // INDEX_SYSTEM, which also stores 0 as the saved choice.
        switch (languageCode) {
            case LanguageConstants.CODE_CHINESE_SIMPLIFIED:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_CHINESE_SIMPLIFIED);
            case LanguageConstants.CODE_CHINESE_TRADITIONAL:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_CHINESE_TRADITIONAL);
            case LanguageConstants.CODE_ENGLISH:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_ENGLISH);
            case LanguageConstants.CODE_JAPANESE:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_JAPANESE);
            case LanguageConstants.CODE_KOREAN:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_KOREAN);
            case LanguageConstants.CODE_ARABIC:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_ARABIC);
            case LanguageConstants.CODE_INDONESIAN:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_INDONESIAN);
            case LanguageConstants.CODE_SPANISH:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_SPANISH);
            case LanguageConstants.CODE_PORTUGUESE:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_PORTUGUESE);
            case LanguageConstants.CODE_VIETNAMESE:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_VIETNAMESE);
            case LanguageConstants.CODE_RUSSIAN:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_RUSSIAN);
            case LanguageConstants.CODE_TURKISH:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_TURKISH);
            case LanguageConstants.CODE_GERMAN:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_GERMAN);
            case LanguageConstants.CODE_FRENCH:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_FRENCH);
            case LanguageConstants.CODE_ITALIAN:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_ITALIAN);
            case LanguageConstants.CODE_THAI:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_THAI);
            default:
                return setLanguageByIndex(baseContext, LanguageConstants.INDEX_SYSTEM);
        }
    }

    /**
     * 根据索引设置语言环境
     * 
     * @param baseContext 原始Context
     * @param tag         语言索引
     * @return 配置语言后的Context
     */
    public static Context setLanguageByIndex(Context baseContext, int tag) {
        Locale locale = getLocaleByIndex(tag);
        // The default Locale is process-wide, so getCurrentLanguageTag and any locale-sensitive
        // formatting see the change at once.
        Locale.setDefault(locale);

        // The application context is updated too so resources read through it follow the same
        // language; when baseContext already is the Application this is skipped to avoid applying
        // it twice.
        if (!(baseContext instanceof Application)) {
            updateContextLocale(baseContext.getApplicationContext(), locale, tag);
        }

        // Callers must use the returned context: on API 24+ it is a new configuration context, not
        // baseContext.
        return updateContextLocale(baseContext, locale, tag);
    }

    /**
     * 更新Context的语言环境
     * 
     * @param context Context对象
     * @param locale  语言环境对象
     * @param tag     语言索引
     * @return 更新后的Context
     */
    private static Context updateContextLocale(Context context, Locale locale, int tag) {
        Resources resources = context.getResources();
        // config is the resources' own Configuration object, changed in place before
        // updateConfiguration applies it.
        Configuration config = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            // API 24+ gets a new context from the changed configuration; below that the same
            // context is returned with only its resources updated.
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, metrics);

        // 持久化语言配置
        SharedPrefsUtils.putInt(LANGUAGE_CONFIG_KEY, tag, context);

        // The preference is written on every call, so each setLanguageByIndex stores the index,
        // once per context updated.
        return context;
    }

    /**
     * 优先考虑APP语言配置,如果APP语言配置为0(即跟随系统),则跟随系统语言
     * 
     * @param baseContext 原始Context
     * @return 配置语言后的Context
     */
    public static Context getLocalizedContext(Context baseContext) {
        // 0 when nothing was saved, which resolves to the device language.
        int savedTag = SharedPrefsUtils.getInt(LANGUAGE_CONFIG_KEY, baseContext, 0);
        return setLanguageByIndex(baseContext, savedTag);
    }

    /**
     * 根据语言索引获取Locale对象
     * 
     * @param tag 语言索引
     * @return 对应的Locale对象
     */
    private static Locale getLocaleByIndex(int tag) {
        // Indonesian uses the legacy "in" language, and the three-argument th_TH_TH form is the
        // JDK's special case that selects Thai digits.
        switch (tag) {
            case LanguageConstants.INDEX_ENGLISH:
                return Locale.US;
            case LanguageConstants.INDEX_CHINESE_SIMPLIFIED:
                return Locale.SIMPLIFIED_CHINESE;
            case LanguageConstants.INDEX_CHINESE_TRADITIONAL:
                return Locale.TRADITIONAL_CHINESE;
            case LanguageConstants.INDEX_JAPANESE:
                return Locale.JAPAN;
            case LanguageConstants.INDEX_KOREAN:
                return Locale.KOREA;
            case LanguageConstants.INDEX_ARABIC:
                return new Locale("ar", "SA");
            case LanguageConstants.INDEX_INDONESIAN:
                return new Locale("in", "ID");
            case LanguageConstants.INDEX_SPANISH:
                return new Locale("es", "ES");
            case LanguageConstants.INDEX_PORTUGUESE:
                return new Locale("pt", "PT");
            case LanguageConstants.INDEX_VIETNAMESE:
                return new Locale("vi", "VN");
            case LanguageConstants.INDEX_RUSSIAN:
                return new Locale("ru", "RU");
            case LanguageConstants.INDEX_TURKISH:
                return new Locale("tr", "TR");
            case LanguageConstants.INDEX_GERMAN:
                return new Locale("de", "DE");
            case LanguageConstants.INDEX_FRENCH:
                return new Locale("fr", "FR");
            case LanguageConstants.INDEX_ITALIAN:
                return new Locale("it", "IT");
            case LanguageConstants.INDEX_THAI:
                return new Locale("th", "TH", "TH");
            case LanguageConstants.INDEX_SYSTEM:
            // Index 0 and any unknown index use Resources.getSystem(), i.e. the device
            // configuration, which an earlier app override does not change.
            default:
                // 系统语言
                return getLocaleFromConfig(Resources.getSystem().getConfiguration());
        }
    }

    /**
     * 从Configuration中获取Locale对象
     * 
     * @param config 配置对象
     * @return Locale对象
     */
    private static Locale getLocaleFromConfig(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ the first entry of the locale list is used.
            return config.getLocales().get(0);
        } else {
            return config.locale;
        }
    }

    /**
     * 获取当前语言标签
     * 
     * @return 当前语言标签
     */
    public static String getCurrentLanguageTag() {
        // Traced: zh_TW, zh_HK and zh_MO give "zh-Hant"; zh_CN or zh with no country give
        // "zh-Hans"; in_ID gives "id"; ja_JP gives "ja". Any other language is returned as its
        // bare code, which need not be one of LanguageConstants.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // 处理中文繁体语言类型
        if ("zh".equalsIgnoreCase(language) &&
                ("tw".equalsIgnoreCase(country) || "hk".equalsIgnoreCase(country)
                        || "mo".equalsIgnoreCase(country))) {
            return LanguageConstants.CODE_CHINESE_TRADITIONAL;
        }
        if ("zh".equalsIgnoreCase(language)) {
            return LanguageConstants.CODE_CHINESE_SIMPLIFIED;
        }

        // 处理印尼语言类型
        if ("in".equalsIgnoreCase(language)) {
            return LanguageConstants.CODE_INDONESIAN;
        }

        return language;
    }
}
