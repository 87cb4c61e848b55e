package com.bytedance.ttgame.module.crash;

/** The game script's side of a crash: asked for when a crash is collected. */
public interface IScriptCallback {
    String getCrashReason();

    String getCrashName();

    String getCrashStack();
}
