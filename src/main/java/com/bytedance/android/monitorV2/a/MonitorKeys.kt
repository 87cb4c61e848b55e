/*
 * Holds the string keys used for monitoring event fields, grouped by section comments for bridge
 * calls, requests, client metrics, load info and blank-page detection, with bid keys in a nested
 * object. Some names share one string: ERROR_CODE, ERROR_CODE_ALT and LOAD_ERROR_CODE are all
 * error_code, and ERROR_MSG and LOAD_ERROR_MSG are both error_msg. Writing two of these into one
 * map keeps only the last value.
 */
package com.bytedance.android.monitorV2.a

/**
 * 数据埋点参数key常量类
 *
 */

object MonitorKeys {

    // jsb
    const val DETECT_TYPE = "detect_type"
    const val ENTER_PAGE_TIME = "enter_page_time"
    const val DETECT_START_TIME = "detect_start_time"
    const val BRIDGE_NAME = "bridge_name"
    const val ERROR_CODE = "error_code"
    const val ERROR_MESSAGE = "error_message"
    const val ERROR_ACTIVITY = "error_activity"
    const val IS_SYNC = "is_sync"
    const val PROTOCOL_VERSION = "protocol_version"
    const val EXCEPTION_EXTRA = "exception_extra"

    // request
    const val METHOD = "method"
    const val URL = "url"
    const val ERROR_MSG = "error_msg"
    const val ERROR_CODE_ALT = "error_code"
    const val ERROR_NO = "error_no"
    const val STATUS_CODE = "status_code"
    const val HIT_PREFETCH = "hit_prefetch"
    const val JSB_RET = "jsb_ret"
    const val REQUEST_ERROR_CODE = "request_error_code"
    const val REQUEST_ERROR_MSG = "request_error_msg"
    const val CONTAINER_LOAD_ERROR_CODE = "container_load_error_code"
    const val CONTAINER_LOAD_ERROR_MSG = "container_load_error_msg"

    //clientMetric
    const val EVENT_NAME = "event_name"
    const val CLIENT_CATEGORY = "client_category"
    const val CLIENT_EXTRA = "client_extra"
    const val CLIENT_METRIC = "client_metric"
    const val FP = "fp"
    const val INVOKE_TS = "invoke_ts"
    const val TEMPLATE_FROM = "template_from"
    const val FMP = "fmp"
    const val TTI = "tti"
    const val INIT_TIME = "init_time"
    const val PAGE_START = "page_start"
    const val START_PREPARE_LOAD = "start_prepare_load"
    const val END_PREPARE_LOAD = "end_prepare_load"
    const val START_DYNAMIC_LOAD = "start_dynamic_load"
    const val END_DYNAMIC_LOAD = "end_dynamic_load"
    /**
     * This key is separate from PAGE_START and ENTER_PAGE_TIME, and each of the three has its own
     * string.
     */
    const val PAGE_START_TIME = "page_start_time"
    const val START_LOAD_TIME = "start_load_time"
    const val SCENE = "scene"

    //loadInfo
    const val LOAD_ERROR_CODE = "error_code"
    const val LOAD_ERROR_MSG = "error_msg"
    const val PREPARE_RN = "prepare_rn"
    const val DYNAMIC_UPDATE = "dynamic_update"

    /**
     * These two come after the loadInfo group but have no section comment of their own.
     */
    const val ERROR_URL = "error_url"
    const val HTTP_STATUS = "http_status"

    // blank
    const val COLLECT_TIME = "collect_time"
    const val EFFECTIVE_PERCENTAGE = "effective_percentage"
    const val VIEW_HEIGHT = "view_height"
    const val VIEW_WIDTH = "view_width"
    const val VIEW_ALPHA = "view_alpha"
    const val ELEMENT_COUNT = "element_count"
    const val CALCULATE_TIME = "calculate_time"
    /**
     * cost_time and calculate_time are two separate keys, not aliases of each other.
     */
    const val COST_TIME = "cost_time"

    /**
     * Callers name these through the nested object, as in MonitorKeys.BidKeys.JSB_BID. From Java
     * each constant is a static field of the nested class.
     */
    object BidKeys {
        const val JSB_BID = "jsb_bid"
        const val REGEX_BID = "regex_bid"
        const val CONFIG_BID = "config_bid"
    }

}
