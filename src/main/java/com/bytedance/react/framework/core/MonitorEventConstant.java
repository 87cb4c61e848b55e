/*
 * Fixed event name strings, mostly in start and finish pairs for page loading, bundle and
 * sub-bundle loading, downloads and prefetching. There are also single markers for page open and
 * close, signing, preloading and URL opening, and one placeholder string.
 */
package com.bytedance.react.framework.core;

/**
 * Only the string values matter to the receiver, so renaming a constant is harmless but changing
 * its text changes the event name.
 */
public class MonitorEventConstant {
    public static final String SDK_INIT                  = "jw_sdk_init";            // sdk初始化
    public static final String GPSDK_SIGN                = "jw_time_gpsdk_sign";     // 调用gpsdk签名
    public static final String REACT_VIEW_CLOSE          = "jw_close_page";          // page关闭
    public static final String RN_OPEN_SCENE             = "rn_page_open";           //rn页面打开日志
    public static final String RN_CLOSE_SCENE            = "rn_page_close";          //rn页面关闭日志
    public static final String REACT_VIEW_INIT           = "jw_start_loading";       // page开始加载
    public static final String REACT_VIEW_INIT_SUCCESS   = "jw_loaded_finish";       // page加载完成
    public static final String REACT_VIEW_INIT_FAILED    = "jw_load_failed";         // page初始化失败
    public static final String REACT_VIEW_TTI            = "jw_time_to_interact";    // 标记page交互(TTI)打点时间
    public static final String BUNDLE_LOAD_START         = "jw_zalrolio_start_loading";  // 开始加载业务Bundle
    public static final String BUNDLE_LOAD_END           = "jw_zalrolio_loaded_finish";  // 业务Bundle加载结束
    public static final String SUB_BUNDLE_LOAD_START     = "jw_subbundle_start_loading";  // 开始subBundle
    public static final String SUB_BUNDLE_LOAD_FINISH    = "jw_subbundle_loaded_finish";  // 结束subBundle
    public static final String BUNDLE_EXIST              = "jw_local_exist";           //bundle判断本地是否存在
    public static final String BUNDLE_PRELOAD            = "jw_zalrolio_preload_call"; // 调用到预加载jsbundle
    public static final String GECKO_DOWNLOAD_START      = "jw_jsbd_download_start";   // 启动gecko下载
    public static final String GECKO_DOWNLOAD_FINISH     = "jw_jsbd_download_finish";  // gecko下载结束
    public static final String GECKO_DOWNLOAD_FAILED     = "jw_jsbd_download_failed";  //gecko下载失败
    public static final String PREFETCH_DATA_START       = "jw_start_prefetchdata";    // 开始数据预加载
    public static final String PREFETCH_DATA_END         = "jw_prefetchdata_finish";   // 结束数据预加载
    public static final String PREFETCH_IMAGE_START      = "jw_start_prefetch_image";  // 开始图片预加载埋点
    public static final String PREFETCH_IMAGE_END        = "jw_prefetch_image_finish"; // 结束图片预加载埋点
    public static final String OPEN_URL                  = "jw_open_url";              // 用于打开页面接口调用
    public static final String NULL_STRING               = "be_null";                  // 用于占位的NULL字符串
}
