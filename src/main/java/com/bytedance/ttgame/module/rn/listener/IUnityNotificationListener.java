/*
 * A one-method callback that is handed a UnityMessage each time it is invoked.
 */
package com.bytedance.ttgame.module.rn.listener;

public interface IUnityNotificationListener {
    void OnUnityRegisterUpdateListener(UnityMessage notification);
}
