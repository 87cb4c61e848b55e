// Stand-in for the maker's crash SDK (Npth, not served): asked for the game script's stack when a crash is collected.
package com.bytedance.crash;

public interface IScriptCallback {
    String getScriptStackWhenCrash();
}
