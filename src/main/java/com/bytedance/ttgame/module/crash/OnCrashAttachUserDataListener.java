package com.bytedance.ttgame.module.crash;

import com.bytedance.crash.CrashType;

import java.util.Map;

/** Gives extra fields for a crash report of the given type (CrashService.addUserDataWhenCrash). */
public interface OnCrashAttachUserDataListener {
    Map<? extends String, ? extends String> getAttachUserData(CrashType crashType);
}
