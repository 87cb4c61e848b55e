// Stand-in for the maker's agile logger (not served): its default log directory, files/alog.
package com.ss.android.agilelogger.utils;

import android.content.Context;

import java.io.File;

public class a_2 {
    public static File getDefaultLogDir(Context context) {
        return new File(context.getFilesDir(), "alog");
    }
}
