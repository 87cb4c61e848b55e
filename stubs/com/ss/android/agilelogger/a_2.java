// Stand-in for the maker's agile logger (not served): writes each line at or above the set level
// as plain text to alog.log in the configured directory (encryption is not stood in for), and
// echoes it to android.util.Log in debug mode.
package com.ss.android.agilelogger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a_2 {
    private static volatile b_2 sConfig;
    private static volatile int sLevel;
    private static volatile boolean sDebug;

    public static void init(b_2 config) {
        new File(config.logDirPath).mkdirs();
        sLevel = config.level;
        sConfig = config;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void changeLevel(int level) {
        sLevel = level;
    }

    public static File getLogFile() {
        b_2 config = sConfig;
        return config == null ? null : new File(config.logDirPath, "alog.log");
    }

    private static synchronized void write(int level, String tag, String msg) {
        File file = getLogFile();
        if (file == null || level < sLevel) {
            return;
        }
        String letter = level >= Log.VERBOSE && level <= Log.ASSERT ? String.valueOf("VDIWEA".charAt(level - Log.VERBOSE)) : "?";
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + letter + "/" + tag + ": " + msg;
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Log.e("alog", "write failed: " + e);
        }
        if (sDebug) {
            Log.println(level, tag, msg);
        }
    }

    private static String stack(Throwable tr) {
        StringWriter out = new StringWriter();
        tr.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static void v(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void i(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void w(String tag, String msg) { write(Log.WARN, tag, msg); }
    public static void w(String tag, Throwable tr) { write(Log.WARN, tag, stack(tr)); }
    public static void w(String tag, String msg, Throwable tr) { write(Log.WARN, tag, msg + "\n" + stack(tr)); }
    public static void e(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void e(String tag, Throwable tr) { write(Log.ERROR, tag, stack(tr)); }
    public static void e(String tag, String msg, Throwable tr) { write(Log.ERROR, tag, msg + "\n" + stack(tr)); }

    public static void header(int level, String tag, String header) {
        write(level, tag, "[header] " + header);
    }
}
