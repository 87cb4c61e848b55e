/*
 * Logging sink with one method per level, verbose through error, each taking a tag and a message.
 */
package com.bytedance.ttgame.module.webview.api.common;

public interface IWebViewLogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
