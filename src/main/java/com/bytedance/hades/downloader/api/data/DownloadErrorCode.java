/*
 * Collects the negative int error codes a download can report, grouped by a leading 50x block. The
 * blocks are 501 for local storage and IO, 502 for url and md5 checks, 503 for network, 504 for
 * HTTP, and 509 for the catch-all unknown. The trailing 999 marks each block's unknown error, as
 * in -501999 and -503999. Within 504, the last three digits repeat the HTTP status.
 */
package com.bytedance.hades.downloader.api.data;

public class DownloadErrorCode {
    /**
     *  网络相关错误统一以503开头，HTTP相关错误统一以504开头
     *
     *  501xxx -> local io
     */

    /**
     * 出现未知异常
     */
    public static final int ERROR_UNKNOWN = -509999;
    //*********预处理工作*********
    /**
     * 检测时出现未知异常
     */
    public static final int ERROR_UNKNOWN_CHECK = -502999;
    /**
     * url不合法
     */
    public static final int ERROR_URL_INVALID = -502000;
    /**
     * md5不合法
     */
    public static final int ERROR_MD5_INVALID = -502100;
    //*********准备保存文件*********
    /**
     * 存储未授权
     */
    public static final int ERROR_NO_STORAGE_PERMISSION = -501000;
    /**
     * 存储空间不足
     */
    public static final int ERROR_INSUFFICIENT_SPACE = -501001;
    /**
     * 创建存储路径失败
     */
    public static final int ERROR_SAVE_PATH_CREATE_FAILED = -501100;
    /**
     * 下载完成，但临时文件不存在
     */
    public static final int ERROR_TEMP_FILE_NOT_EXIST = -501101;
    /**
     * 下载完成，临时文件copy到目标文件失败
     */
    public static final int ERROR_TEMP_TO_TARGET_FAILED = -501102;
    /**
     * 本地未知io异常
     */
    public static final int ERROR_UNKNOWN_LOCAL_IO = -501999;

    //*********开始下载文件*********
    /**
     * 无网络
     */
    public static final int ERROR_NETWORK_NOT_AVAILABLE = -503000;
    /**
     * 要求wifi下载
     */
    public static final int ERROR_ONLY_WIFI = -503001;
    /**
     * 网络连接超时
     */
    public static final int ERROR_CONNECT_TIME_OUT = -503200;
    /**
     * 读取数据超时
     */
    public static final int ERROR_READ_TIME_OUT = -503201;
    /**
     * 未知host
     */
    public static final int ERROR_UNKNOWN_HOST = -503210;
    /**
     * https请求无数据
     */
    public static final int ERROR_HTTPS_DATA = -503100;
    /**
     * 网络未知异常
     */
    public static final int ERROR_UNKNOWN_NETWORK = -503999;
    //*********http请求的错误码*********
    /**
     * http错误
     */
    public static final int ERROR_HTTP_401 = -504401;
    /**
     * Each HTTP code is -504000 minus the status, so 403 gives -504403, and the status comes back
     * as -code - 504000; -504999 is the one exception, marking an unknown HTTP error.
     */
    public static final int ERROR_HTTP_403 = -504403;
    public static final int ERROR_HTTP_404 = -504404;
    public static final int ERROR_HTTP_416 = -504416;
    public static final int ERROR_HTTP_500 = -504500;
    public static final int ERROR_HTTP_501 = -504501;
    /**
     * 无数据
     */
    public static final int ERROR_HTTP_200 = -504200;
    /**
     * 未知异常
     */
    public static final int ERROR_UNKNOWN_HTTP = -504999;
}
