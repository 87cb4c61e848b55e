/*
 * Switches the app's launcher icon by enabling one activity-alias component and disabling the
 * others through PackageManager. Alias names are the first three parts of the version string
 * followed by a digit from 0 to 5. SetIcon either switches at once or schedules an AlarmManager
 * broadcast to AppIconSwitcherBroadcastReceiver, which passes the alias name on to
 * handleIconUpdate. TearDown schedules a broadcast whose receiver restores alias 0 through
 * resetIconInternal. The current and previous names, the last alarm request code and a
 * pending-alarm mark are kept through Utile under the keys below, so that stopPendingTask can
 * rebuild and cancel the last switch alarm.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Switcher for app icon
 */
public class AppIconSwitcher {
    private static final String TAG = "AppIconSwitcher";

    /**
     * Keys for values saved through Utile: the previous and current alias names, a
     * "previous-current" record of the last switch, the last request code used for a switch alarm,
     * and a mark that is "1" while a switch alarm may still be pending.
     */
    private static final String SP_LAUNCHER_ICON_PRE_NAME = "moba_appicon_pre_name";
    private static final String SP_LAUNCHER_ICON_CURR_NAME = "moba_appicon_curr_name";
    private static final String SP_LAUNCHER_ICON_UPDATE = "moba_appicon_update";
    private static final String SP_LAUNCHER_ICON_AM_REQ_CODE = "moba_appicon_req_code";
    private static final String SP_LAUNCHER_ICON_AM_PENDING_RC = "moba_appicon_pending_rc";

    /**
     * Fixed request code for the teardown alarm. TearDown and stopTearDownTask build the same
     * action, class and code, so they address one PendingIntent, and scheduling it again replaces
     * the earlier teardown alarm.
     */
    private static final int REQ_CODE_TEARDOWN = 380;

    /**
     * Starting value of the rotating switch-alarm request code, held as a string for the
     * preference read in SetIcon and as an int for the wrap-around check.
     */
    private static final String REQ_CODE_START = "381";
    private static final int REQ_CODE_START_INT = 381;

    /**
     * Result of getBigVersion, kept for the life of the process; an empty result is not stored, so
     * a failed lookup is retried on the next call.
     */
    private static String cachedBigVersion = "";

    /**
     * Returns the stored current alias name, or "" when none is stored and no alias is found
     * explicitly enabled.
     */
    public static String GetCurrIconName(Activity activity) {
        return getCurrIconNameInternal(activity);
    }

    /**
     * A stored name ends the lookup at once. Otherwise aliases bigVersion+0 to bigVersion+5 are
     * checked in order, stopping at the first one without a resource. Only a component whose
     * setting is explicitly ENABLED is recorded, so when every alias is still in its default state
     * nothing is stored and "" is returned.
     */
    private static String getCurrIconNameInternal(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String curr = Utile.GetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME,
                "-1");
        // The default "-1" tells "nothing stored" apart from a stored name; the value is then read
        // again with "" as its default.
        if (!"-1".equals(curr)) {
            return Utile.GetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME, "");
        }

        try {
            String bigVersion = getBigVersion();
            if (TextUtils.isEmpty(bigVersion)) {
                return "";
            }

            // For example, version "1.2.3" gives "123" and candidate names "1230" to "1235".
            for (int i = 0; i < 6; i++) {
                String name = bigVersion + i;
                if (!checkComponentNameExist(context, name)) {
                    break;
                }

                ComponentName cn = getCNByName(context, name);
                int state = packageManager.getComponentEnabledSetting(cn);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    Utile.SetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME, name);
                    if (Utile.isDebug()) {
                        Log.d(TAG, "getCurrIconNameInternal, current cn:" + name);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d(TAG, "getCurrIconNameInternal, find current Exception:" + e.toString());
            }
        }

        return Utile.GetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME, "");
    }

    /**
     * timeSec is multiplied by 1000 and passed to an RTC_WAKEUP alarm, so it is an absolute
     * wall-clock time in epoch seconds, not a delay. 0 means switch now, and a negative time or an
     * empty name is rejected. A time already in the past makes AlarmManager fire at once.
     */
    public static void SetIcon(final Activity activity, final String name, final long timeSec) {
        if ( TextUtils.isEmpty(name) || (timeSec < 0) ) {
            if (Utile.isDebug()) {
                Log.e(TAG, "SetIcon, name or time, error.");
            }
            return;
        }

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Utile.isDebug()) {
                            Log.d(TAG, "SetIcon, iconId:" + name + " time:" + timeSec);
                        }

                        // Any earlier switch alarm and any teardown alarm are cancelled first, so
                        // only the newest request takes effect and a reset scheduled earlier
                        // cannot undo this icon.
                        stopPendingTask(activity);
                        stopTearDownTask(activity);
                        // Marks a switch as pending so that a later SetIcon or reset knows to
                        // cancel it; for timeSec 0, handleIconUpdate clears the mark again right
                        // away.
                        Utile.SetSharedPreferences(activity, SP_LAUNCHER_ICON_AM_PENDING_RC, "1");

                        if (timeSec == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            handleIconUpdate(activity, intent);
                            return;
                        }

                        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        long time = timeSec * 1000;
                        String pkgName = activity.getPackageName();
                        Intent intent = new Intent(pkgName + ".aisbr");
                        intent.putExtra("name", name);
                        intent.setClassName(pkgName, AppIconSwitcherBroadcastReceiver.class.getName());
                        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
                        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
                        // The request code advances on every scheduled switch, because
                        // PendingIntent matching ignores extras and reusing a code would return
                        // the earlier PendingIntent with its old "name". Stored 381 gives 382;
                        // stored 1000 gives 1001, which exceeds 381+619 and wraps to 381.
                        int rc = Integer.parseInt(
                                Utile.GetSharedPreferences(activity, SP_LAUNCHER_ICON_AM_REQ_CODE, REQ_CODE_START));
                        if (++rc > (REQ_CODE_START_INT + 619)) {
                            rc = REQ_CODE_START_INT;
                        }
                        // Saved so that stopPendingTask can rebuild this PendingIntent with the
                        // same code and cancel it.
                        Utile.SetSharedPreferences(activity, SP_LAUNCHER_ICON_AM_REQ_CODE, String.valueOf(rc));
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                activity, rc, intent, flags);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                    } catch (Exception e) {
                        if (Utile.isDebug()) {
                            Log.d(TAG, "SetIcon, Exception:" + e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d(TAG, "SetIcon, Exception:" + e.toString());
            }
        }
    }

    public static void ResetIcon(Activity activity) {
        resetIconInternal(activity);
    }

    /**
     * Schedules a reset to the default alias at absolute time timeSec in epoch seconds, after a
     * fixed 3000 ms delay on the main looper. A SetIcon that runs after this alarm is set cancels
     * it.
     */
    public static void TearDown(final Activity activity, final long timeSec) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Utile.isDebug()) {
                        Log.d(TAG, "TearDown, time:" + timeSec);
                    }
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    long time = timeSec * 1000;
                    String pkgName = activity.getPackageName();
                    Intent intent = new Intent(pkgName + ".aistdbr");
                    intent.setClassName(pkgName, AppIconSwitcherTearDownBroadcastReceiver.class.getName());
                    int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            activity, REQ_CODE_TEARDOWN, intent, flags);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } catch (Exception e) {
                    if (Utile.isDebug()) {
                        Log.e(TAG, "TearDown, Exception:" + e.toString());
                    }
                }
            }
        }, 3000);
    }

    /**
     * Reset app icon to default icon.
     *
     * @param context Context
     */
    public static void resetIconInternal(final Context context) {
        // The work is posted to the main looper, so the reset happens after this method returns;
        // it is reached from ResetIcon and from the teardown receiver.
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any pending switch alarm is cancelled before its stored code is
                        // cleared, whichever context is passed.
                        stopPendingTask(context);

                        // Without a version prefix no alias name can be built, so nothing is
                        // changed and the preferences stay as they are.
                        String bigVersion = getBigVersion();
                        if (TextUtils.isEmpty(bigVersion)) {
                            return;
                        }
                        String name = bigVersion + 0;
                        ComponentName cn = getCNByName(context, name);
                        PackageManager packageManager = context.getPackageManager();
                        // Alias 0 is enabled before the others are disabled, so one launcher entry
                        // stays enabled throughout.
                        packageManager.setComponentEnabledSetting(
                                cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        // Aliases 1 to 5 are disabled in order until the first one with no
                        // resource or the first failure.
                        for (int i = 1; i < 6; i++) {
                            try {
                                name = bigVersion + i;
                                if (!checkComponentNameExist(context, name)) {
                                    break;
                                }
                                cn = getCNByName(context, name);
                                packageManager.setComponentEnabledSetting(
                                        cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            } catch (Exception e) {
                                break;
                            }
                        }

                        // Clearing the stored request code restarts the rotation at 382, and
                        // clearing the current name makes getCurrIconNameInternal scan again; the
                        // last switch record is left in place.
                        Utile.RemoveSharedPrefrences(context, SP_LAUNCHER_ICON_AM_REQ_CODE);
                        Utile.RemoveSharedPrefrences(context, SP_LAUNCHER_ICON_AM_PENDING_RC);
                        Utile.RemoveSharedPrefrences(context, SP_LAUNCHER_ICON_PRE_NAME);
                        Utile.RemoveSharedPrefrences(context, SP_LAUNCHER_ICON_CURR_NAME);
                        if (Utile.isDebug()) {
                            Log.d(TAG, "ResetIcon success");
                        }
                    } catch (Exception e) {
                        if (Utile.isDebug()) {
                            Log.d(TAG, "ResetIcon, Exception:" + e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.e(TAG, "ResetIcon, Exception:" + e.toString());
            }
        }
    }

    /**
     * Called directly for an immediate switch and from the switch receiver when the alarm fires.
     * The pending mark is cleared first, even when the intent turns out to be null or unusable.
     */
    private static void handleIconUpdate(Context context, Intent intent) {
        try {
            Utile.RemoveSharedPrefrences(context, SP_LAUNCHER_ICON_AM_PENDING_RC);
            if (intent == null) {
                return;
            }

            String name = intent.getStringExtra("name");
            String bigVersion = getBigVersion();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bigVersion)) {
                return;
            }

            PackageManager packageManager = context.getPackageManager();
            // When nothing is stored, a scan is tried; if it records nothing, the default alias
            // bigVersion+0 is taken as current.
            String curr =
                    Utile.GetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME, "-1");
            if ("-1".equals(curr)) {
                getCurrIconNameInternal(context);
            }

            String defVal = bigVersion + 0;
            curr = Utile.GetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME, defVal);
            if (Utile.isDebug()) {
                Log.d(TAG, "handleIconUpdate, name:" + name + " curr:" + curr);
            }

            // Asking for the alias that is already current changes nothing and leaves the
            // previous-name record untouched.
            if (curr.equals(name)) {
                return;
            }

            ComponentName cnCurr = getCNByName(context, curr);
            ComponentName cnNew = getCNByName(context, name);
            // A target alias without its resource is refused before any component is touched, so
            // the current icon stays enabled.
            if (!checkComponentNameExist(context, name)) {
                if (Utile.isDebug()) {
                    Log.e(TAG, "handleIconUpdate activity-alias not exist." + name);
                }
                return;
            }
            // The new alias is enabled before the old one is disabled, so there is no moment with
            // neither enabled. DONT_KILL_APP keeps the running process alive.
            packageManager.setComponentEnabledSetting(cnNew, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            if (checkComponentNameExist(context, curr)) {
                packageManager.setComponentEnabledSetting(cnCurr, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }

            // Records the switch as "previous-current", for example "1230-1232".
            StringBuilder sb = new StringBuilder();
            sb.append(curr);
            sb.append("-");
            sb.append(name);
            Utile.SetSharedPreferences(context, SP_LAUNCHER_ICON_PRE_NAME, curr);
            Utile.SetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME, name);
            Utile.SetSharedPreferences(context, SP_LAUNCHER_ICON_UPDATE, sb.toString());
            Utile.SaveSharedPreferences(context);

            if (Utile.isDebug()) {
                Log.d(TAG, "handleIconUpdate, " +
                        Utile.GetSharedPreferences(context, SP_LAUNCHER_ICON_PRE_NAME) +
                        "-" +
                        Utile.GetSharedPreferences(context, SP_LAUNCHER_ICON_CURR_NAME));
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d(TAG, "handleIconUpdate, Exception:" + e.toString());
            }
        }
    }

    /**
     * Returns false for empty names; the check relies only on the string-resource lookup, not on
     * PackageManager.
     */
    private static boolean checkComponentNameExist(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        try {
            // Only the last digit selects the alias: "1232" gives 2, which needs the string
            // resource moba_activity_alias_2. Digit 0 is the default alias and always counts as
            // present. Names that are not integers or overflow int return false.
            int num = Integer.parseInt(name) % 10;
            return (num == 0) ||
                    (context.getResources().getIdentifier(
                            "moba_activity_alias_" + num, "string", context.getPackageName()) > 0);
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.e(TAG, "checkComponentNameExist, Exception:" + e.toString());
            }
            return false;
        }
    }

    /**
     * Never returns null; the class name comes purely from the last digit, without checking that
     * the alias is declared.
     */
    private static ComponentName getCNByName(Context context, String name) {
        String pkgEntry = MobaGameMainActivityWithExtractor.class.getName();
        int num = 0;
        try {
            num = Integer.parseInt(name) % 10;
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.e(TAG, "getCNByName, name:" + name +
                        ", Exception:" + e.toString());
            }
        }
        // For example, "1232" maps to MobaGameMainActivityWithExtractor2 and "1230" to the
        // default alias MobaGameMainActivityWithExtractor0. A name that fails to parse falls back
        // to the default alias. Every alias targets the launcher activity, which stays enabled, so
        // the game's explicit starts of it keep working while its icon is switched.
        String className = pkgEntry + num;
        return new ComponentName(context, className);
    }

    private static String getBigVersion() {
        if (!TextUtils.isEmpty(cachedBigVersion)) {
            return cachedBigVersion;
        }

        String result = "";
        try {
            String version = AppInfo.getVersion();
            if (TextUtils.isEmpty(version)) {
                if (Utile.isDebug()) {
                    Log.e(TAG, "getBigVersion, get apk version failed");
                }
                return result;
            }

            String[] arrStrings = version.split("\\.");
            if (arrStrings.length < 3) {
                return result;
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                String s = arrStrings[i];
                builder.append(s);
            }
            result = builder.toString();
            cachedBigVersion = result;

            if (Utile.isDebug()) {
                Log.d(TAG, "getBigVersion, v:" + result);
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d(TAG, "getBigVersion, Excepton:" + e.toString());
            }
        }
        return result;
    }

    /**
     * Cancels the switch alarm only when the pending mark is set. The mark is removed before the
     * cancel, so a failure during the cancel does not leave it set.
     */
    private static void stopPendingTask(Context activity) {
        try {
            String value = Utile.GetSharedPreferences(
                    activity, SP_LAUNCHER_ICON_AM_PENDING_RC, "0");
            if ("0".equals(value))  {
                return;
            }

            Utile.RemoveSharedPrefrences(activity, SP_LAUNCHER_ICON_AM_PENDING_RC);

            // A missing request code means no switch alarm was ever scheduled, so there is nothing
            // to rebuild.
            value = Utile.GetSharedPreferences(activity, SP_LAUNCHER_ICON_AM_REQ_CODE, "0");
            if ("0".equals(value)) {
                return;
            }

            int rc = Integer.parseInt(value);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            String pkgName = activity.getPackageName();
            // Uses the same action, receiver class and request code as SetIcon. PendingIntent
            // matching ignores the "name" extra, so the rebuilt intent finds the scheduled one
            // without it.
            Intent intent = new Intent(pkgName + ".aisbr");
            intent.setClassName(pkgName, AppIconSwitcherBroadcastReceiver.class.getName());
            int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    activity, rc, intent, flags);
            alarmManager.cancel(pendingIntent);

            if (Utile.isDebug()) {
                Log.d(TAG, "stopPendingTask");
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d(TAG, "stopPendingTask, Exception:" + e.toString());
            }
        }
    }

    /**
     * Issues a cancel for the teardown alarm each time, whether or not one was set.
     */
    private static void stopTearDownTask(Activity activity) {
        try {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            String pkgName = activity.getPackageName();
            Intent intent = new Intent(pkgName + ".aistdbr");
            intent.setClassName(pkgName, AppIconSwitcherTearDownBroadcastReceiver.class.getName());
            int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    activity, REQ_CODE_TEARDOWN, intent, flags);
            alarmManager.cancel(pendingIntent);

            if (Utile.isDebug()) {
                Log.d(TAG, "stopTearDownTask");
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d(TAG, "stopTearDownTask, Exception:" + e.toString());
            }
        }
    }

    /**
     * Receives the switch alarm; the "name" extra set in SetIcon selects the alias.
     */
    public static class AppIconSwitcherBroadcastReceiver extends BroadcastReceiver {
        private static final String TAG = "AppIconReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utile.isDebug()) {
                Log.d(TAG, "onReceive");
            }
            handleIconUpdate(context, intent);
        }
    }

    /**
     * Receives the teardown alarm and restores the default alias; the reset itself is posted to
     * the main looper.
     */
    public static class AppIconSwitcherTearDownBroadcastReceiver extends BroadcastReceiver {
        private static final String TAG = "AppIconTearDownReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utile.isDebug()) {
                Log.d(TAG, "onReceive");
            }
            resetIconInternal(context);
        }
    }
}
