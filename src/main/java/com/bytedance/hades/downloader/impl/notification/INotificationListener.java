package com.bytedance.hades.downloader.impl.notification;

/**
 * Status callbacks that drive a download notification.
 */
public interface INotificationListener {
    void OnStart(NotificationInfo info);
    void OnProgress(NotificationInfo info);
    void OnPause(NotificationInfo info);
    void OnSuccess(NotificationInfo info);
    void OnFail(NotificationInfo info);
    void OnCancel(NotificationInfo info);
}
