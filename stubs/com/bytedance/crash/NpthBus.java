// Stand-in for the maker's crash SDK (Npth, not served): the context Npth.init was given.
package com.bytedance.crash;

import android.content.Context;

public class NpthBus {
    static volatile Context sContext;
    static volatile ICommonParams sCommonParams;

    public static Context getApplicationContext() {
        return sContext;
    }

    public static ICommonParams getCommonParams() {
        return sCommonParams;
    }
}
