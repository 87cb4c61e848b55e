/*
 * Defines the language codes that LanguageUtils.setLanguageByTag accepts and the integer indexes
 * it stores in preferences, with INDEX_SYSTEM (0) meaning the device language. The two Chinese
 * codes carry script subtags; the rest are bare language codes. Index values are persisted, so
 * renumbering one changes what a saved choice maps to.
 */
package gsdk.impl.webview.isolate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 语言相关常量定义类
 * 包含语言代码、索引等常量定义
 */
public class LanguageConstants {

    /**
     * 语言代码注解定义
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LanguageCodeType {
    }

    // 语言代码常量
    public static final String CODE_CHINESE_SIMPLIFIED = "zh-Hans";
    public static final String CODE_CHINESE_TRADITIONAL = "zh-Hant";
    public static final String CODE_ENGLISH = "en";
    public static final String CODE_JAPANESE = "ja";
    public static final String CODE_KOREAN = "ko";
    public static final String CODE_ARABIC = "ar";
    /**
     * getLocaleByIndex builds Indonesian with the legacy language "in", and getCurrentLanguageTag
     * maps "in" back to this code.
     */
    public static final String CODE_INDONESIAN = "id";
    public static final String CODE_SPANISH = "es";
    public static final String CODE_PORTUGUESE = "pt";
    public static final String CODE_VIETNAMESE = "vi";
    public static final String CODE_RUSSIAN = "ru";
    public static final String CODE_TURKISH = "tr";
    public static final String CODE_GERMAN = "de";
    public static final String CODE_FRENCH = "fr";
    public static final String CODE_ITALIAN = "it";
    public static final String CODE_THAI = "th";

    // 语言索引常量
    public static final int INDEX_SYSTEM = 0;
    /**
     * The index order differs from the code list above: Thai is 3 here while its code comes last.
     */
    public static final int INDEX_ENGLISH = 1;
    public static final int INDEX_CHINESE_SIMPLIFIED = 2;
    public static final int INDEX_THAI = 3;
    public static final int INDEX_CHINESE_TRADITIONAL = 4;
    public static final int INDEX_JAPANESE = 5;
    public static final int INDEX_KOREAN = 6;
    public static final int INDEX_ARABIC = 7;
    public static final int INDEX_INDONESIAN = 8;
    public static final int INDEX_SPANISH = 9;
    public static final int INDEX_PORTUGUESE = 10;
    public static final int INDEX_VIETNAMESE = 11;
    public static final int INDEX_RUSSIAN = 12;
    public static final int INDEX_TURKISH = 13;
    public static final int INDEX_GERMAN = 14;
    public static final int INDEX_FRENCH = 15;
    public static final int INDEX_ITALIAN = 16;
}
