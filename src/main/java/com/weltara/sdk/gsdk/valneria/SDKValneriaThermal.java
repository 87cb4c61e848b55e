/*
 * Samples device temperature on a background thread and reports it to a Unity game object as
 * pipe-separated text. Init parses a JSON parameter string into static fields. Start copies those
 * fields into a ThermalTask and submits it to a new single-thread executor. Stop clears the shared
 * isRunning flag and interrupts the worker. Each tick the task sleeps updateDuration seconds,
 * reads current CPU frequencies from sysfs and temperatures from a TemperatureAgent (falling back
 * to the sticky battery intent), then calls UnitySendMessage by reflection; calls must go Init,
 * Start, Stop, and out-of-order calls only log when sandbox is set.
 */
package com.weltara.sdk.gsdk.valneria;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.bytedance.ttgame.perfsight.TemperatureAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * All members are static, so one set of parameters and at most one running worker exist per
 * process; each public method catches Exception itself rather than throwing to the caller.
 */
public class SDKValneriaThermal {
    private final static String TAG = "SDKValneriaThermal";

    /**
     * When true, Init, Start, Stop and the task's sensor helpers write debug logs.
     */
    private static boolean sandbox = false;

    /**
     * Sleep between samples in seconds, and also the step by which the frequency timers advance
     * each tick.
     */
    private static int updateDuration = 1;
    /**
     * Battery temperature thresholds for levels 1 to 4, in the same degree units as the battery
     * reading; used only when statData is not 1.
     */
    private static Double lightTemp = 0.0;
    private static Double moderateTemp = 0.0;
    private static Double severeTemp = 0.0;
    private static Double criticalTemp = 0.0;
    /**
     * 1 selects a report on every tick that includes the raw frequency; any other value selects
     * level reports sent only when the level changes.
     */
    private static int statData = 1;
    /**
     * Target of every OnThermalCallback; when empty, sendMessage drops all messages.
     */
    private static String gameObject;

    private static boolean isInited = false;
    /**
     * Shared with the worker thread, whose loop ends once Stop sets this to false.
     */
    private static boolean isRunning = false;

    /**
     * Replaced by each Start, so a shut-down executor is never reused.
     */
    private static ExecutorService executor = null;

    /**
     * Its context registers for the battery intent when the agent has no battery value.
     */
    private static Activity mActivity = null;

    /**
     * Returns silently when the activity is null or the JSON is empty. If the JSON is malformed,
     * the JSONObject constructor throws and the exception is caught. isInited and the other
     * parameters stay unchanged, though mActivity has already been replaced.
     */
    public static void Init(Activity activity, String paramsJson) {
        // The do/while(false) block lets each guard leave with break instead of nesting.
        do {

            if (activity == null) break;
            if (TextUtils.isEmpty(paramsJson)) break;

            // A repeat Init while the task is running is ignored; otherwise the parameters are
            // replaced. Missing keys take org.json defaults: 0 for ints, NaN for doubles and ""
            // for strings, except updateDuration, which is kept at 1 or more.
            if (isInited && isRunning) {
                if (sandbox) Log.d(TAG, "Init, isInited : " + isInited + ", isRunning : " + isRunning);
                break;
            }

            try {
                mActivity = activity;
                JSONObject jsonObject = new JSONObject(paramsJson);
                sandbox = jsonObject.optBoolean("sandbox");
                gameObject = jsonObject.optString("gameObject");
                // For example, 0 or -3 becomes 1, so the sampling loop always sleeps at least one
                // second per tick; a missing key also gives 1.
                updateDuration = Math.max(1, jsonObject.optInt("updateDuration", 1));
                lightTemp = jsonObject.optDouble("lightTemp");
                moderateTemp = jsonObject.optDouble("moderateTemp");
                severeTemp = jsonObject.optDouble("severeTemp");
                criticalTemp = jsonObject.optDouble("criticalTemp");
                statData = jsonObject.optInt("statData");
                if (sandbox) Log.d(TAG, "Init, parameters: " + paramsJson);
                // isRunning is set to true by Start, before the worker thread runs.
                isRunning = false;
                isInited = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
    }

    /**
     * Needs a prior successful Init; a second Start while running is ignored, so only one task
     * runs at a time.
     */
    public static void Start() {
        if (sandbox) Log.d(TAG, "Start,");

        do {

            if (!isInited || isRunning) {
                if (sandbox) Log.d(TAG, "Start, isInited : " + isInited + ", isRunning : " + isRunning);
                break;
            }

            try {
                // Set before submit so the worker's while(isRunning) loop sees true on its first
                // check.
                isRunning = true;
                executor = Executors.newSingleThreadExecutor();
                // The task receives copies of the current parameters, which stay fixed for its
                // whole run.
                executor.submit(new ThermalTask(mActivity, sandbox, updateDuration, lightTemp, moderateTemp, severeTemp, criticalTemp, statData, gameObject));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (false);
    }

    /**
     * Takes effect only while running; afterwards Start can be called again and creates a new
     * executor and task.
     */
    public static void Stop() {
        if (sandbox) Log.d(TAG, "Stop,");

        do {
            if (!isInited || !isRunning) {
                if (sandbox) Log.d(TAG, "Stop, isInited : " + isInited + ", isRunning : " + isRunning);
                break;
            }

            try {
                // Cleared first so the worker loop also exits at its next check when the interrupt
                // does not land in sleep.
                isRunning = false;
                executor.shutdown();

                if (!executor.isTerminated()) {
                    if (sandbox) Log.d(TAG, "Stop, cancel non-finished tasks");
                }

                // shutdownNow interrupts the worker; if it is sleeping, the sleep throws
                // InterruptedException and run stops the agent in its catch block. Stop does not
                // wait for the worker to finish.
                executor.shutdownNow();
                if (sandbox) Log.d(TAG, "Stop, shutdown finished");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
    }

    /**
     * Its mutable fields hold per-run frequency and status state, set up again at the start of
     * run.
     */
    static class ThermalTask implements Runnable {
        /**
         * Created in run and stopped with onStop(0) when the loop ends or the thread is
         * interrupted.
         */
        TemperatureAgent tempAgent = null;

        final Activity _activity;
        final boolean _sandbox;
        final int _updateDuration;
        final Double _lightTemp;
        final Double _moderateTemp;
        final Double _severeTemp;
        final Double _criticalTemp;
        final int _statData;
        final String _gameObject;

        public ThermalTask(Activity activity, boolean sandboxParameter, int updateDurationParameter, Double lightTempParameter, Double moderateTempParameter, Double severeTempParameter, Double criticalTempParameter, int statDataModeParameter, String gameObjectParameter) {
            _activity = activity;
            _sandbox = sandboxParameter;
            _updateDuration = updateDurationParameter;
            _lightTemp = lightTempParameter;
            _moderateTemp = moderateTempParameter;
            _severeTemp = severeTempParameter;
            _criticalTemp = criticalTempParameter;
            _statData = statDataModeParameter;
            _gameObject = gameObjectParameter;
        }

        /**
         * Built lazily by GetBatteryTemp or by run and reused for every battery query.
         */
        private IntentFilter mBatteryChangedIntentFilter = null;

        /**
         * Passing a null receiver to registerReceiver returns the last sticky
         * ACTION_BATTERY_CHANGED intent without registering anything. EXTRA_TEMPERATURE is in
         * tenths of a degree, so 352 gives 35.2. Any failure, such as a null intent, returns 0.0,
         * which run treats as no reading.
         */
        public Double GetBatteryTemp() {
            try {
                if (mBatteryChangedIntentFilter == null)
                    mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent mBatteryStatus = _activity.registerReceiver(null, mBatteryChangedIntentFilter);
                int temperature = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                return (double) temperature / 10.0;
            } catch (Throwable e) {
                if (sandbox) Log.d(TAG, "GetBatteryTemp, Exception: " + e.toString());
            }
            return 0.0;
        }

        private static final FileFilter CPU_FILTER = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String path = pathname.getName();
                // accepts "cpu" followed only by digits
                if (path.startsWith("cpu")) {
                    // The index starts at 3 so only characters after the prefix are checked. A
                    // name of exactly "cpu" passes because the loop runs zero times, while
                    // "cpufreq" and "cpuidle" fail at 'f' and 'i'.
                    for (int i = 3; i < path.length(); i++) {
                        if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        };

        /**
         * Counts matching entries in the sysfs CPU directory. If listFiles returns null or access
         * is denied, the exception is caught and the default of 1 is returned.
         */
        public int getNumberOfCPUCores() {
            int cores = 1;
            try {
                cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
            } catch (SecurityException e) {
                if (sandbox) Log.d(TAG, "getNumberOfCPUCores, SecurityException: " + e.toString());
            } catch (NullPointerException e) {
                if (sandbox)
                    Log.d(TAG, "getNumberOfCPUCores, NullPointerException: " + e.toString());
            } catch (Throwable e) {
                if (sandbox) Log.d(TAG, "getNumberOfCPUCores, Throwable: " + e.toString());
            }
            return cores;
        }

        /**
         * The flag selects the file: true reads cpuinfo_max_freq and false reads scaling_cur_freq.
         * The result is the largest value across cores and never falls below the starting 1000000.
         * _cpuCoreNum must be set first; with 0 the loop does not run and 1000000 is returned.
         */
        public long GetCpusMaxFreq(boolean max) {
            long maxFreq = 1000000;
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            // Cores are read in order from cpu0, and the loop stops at the first core without the
            // file. A line that fails to parse is logged and skipped.
            for (int i = 0; i < _cpuCoreNum; i++) {
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
                if (max) {
                    path += "cpuinfo_max_freq";
                } else {
                    path += "scaling_cur_freq";
                }
                File file = new File(path);
                if (!file.exists()) {
                    break;
                }
                try {
                    fileReader = new FileReader(path);
                    bufferedReader = new BufferedReader(fileReader);
                    String str = bufferedReader.readLine();
                    String data = str.trim();
                    long maxFreqItem = Long.parseLong(data);
                    if (maxFreqItem > maxFreq) {
                        maxFreq = maxFreqItem;
                    }
                } catch (FileNotFoundException e) {
                    if (sandbox) Log.d(TAG, "GetCpusMaxFreq, FileNotFoundException: " + e.toString());
                } catch (IOException e) {
                    if (sandbox) Log.d(TAG, "GetCpusMaxFreq, IOException: " + e.toString());
                } catch (Throwable e) {
                    if (sandbox) Log.d(TAG, "GetCpusMaxFreq, Throwable: " + e.toString());
                }
                // Readers are closed and nulled after every core so each file handle is released
                // before the next path is opened.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable ignore) {
                    }
                    bufferedReader = null;
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Throwable ignore) {
                    }
                    fileReader = null;
                }
            }
            return maxFreq;
        }

        /**
         * Uses the same file choice as GetCpusMaxFreq but sums the values and divides by
         * _cpuCoreNum rather than by the count actually read. For example, 1800000 and 1200000
         * with _cpuCoreNum 2 give 1500000.
         */
        public long GetCpusAverageFreq(boolean max) {
            long sumFreq = 0;
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;

            for (int i = 0; i < _cpuCoreNum; i++) {
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
                if (max) {
                    path += "cpuinfo_max_freq";
                } else {
                    path += "scaling_cur_freq";
                }
                File file = new File(path);
                if (!file.exists()) {
                    break;
                }

                try {
                    fileReader = new FileReader(path);
                    bufferedReader = new BufferedReader(fileReader);
                    String str = bufferedReader.readLine();
                    String data = str.trim();
                    long sumFreqItem = Long.parseLong(data);
                    sumFreq += sumFreqItem;
                } catch (FileNotFoundException e) {
                    if (sandbox) Log.d(TAG, "GetCpusAverageFreq, FileNotFoundException: " + e.toString());
                } catch (IOException e) {
                    if (sandbox) Log.d(TAG, "GetCpusAverageFreq, IOException: " + e.toString());
                } catch (Throwable e) {
                    if (sandbox) Log.d(TAG, "GetCpusAverageFreq, Throwable: " + e.toString());
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable ignore) {
                    }
                    bufferedReader = null;
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Throwable ignore) {
                    }
                    fileReader = null;
                }

            }
            // Avoids division by zero when the core count is 0.
            if (_cpuCoreNum > 0) {
                return sumFreq / _cpuCoreNum;
            } else {
                return 0;
            }
        }

        /**
         * Builds a comma-separated list of current frequencies in core order, such as
         * "1800000,1200000" for two cores. It returns "" when cpu0 has no scaling_cur_freq file.
         */
        public String GetCpusCurFreq() {
            String curFreq = "";
            for (int i = 0; i < _cpuCoreNum; i++) {
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
                path += "scaling_cur_freq";

                long freq = 0;
                FileReader fileReader = null;
                BufferedReader bufferedReader = null;
                File file = new File(path);
                if (!file.exists()) {
                    break;
                }

                try {
                    fileReader = new FileReader(path);
                    bufferedReader = new BufferedReader(fileReader);
                    String str = bufferedReader.readLine();
                    String data = str.trim();
                    freq = Long.parseLong(data);
                    // The first core starts the string and each later value is appended after a
                    // comma.
                    if (i == 0) {
                        curFreq = String.valueOf(freq);
                    } else {
                        curFreq = curFreq + "," + String.valueOf(freq);
                    }
                } catch (FileNotFoundException e) {
                    if (sandbox) Log.d(TAG, "GetCpusCurFreq, FileNotFoundException: " + e.toString());
                } catch (IOException e) {
                    if (sandbox) Log.d(TAG, "GetCpusCurFreq, IOException: " + e.toString());
                } catch (Throwable e) {
                    if (sandbox) Log.d(TAG, "GetCpusCurFreq, Throwable: " + e.toString());
                }

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable ignore) {
                    }
                    bufferedReader = null;
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Throwable ignore) {
                    }
                    fileReader = null;
                }
            }
            return curFreq;
        }


        /**
         * -1 matches no level, so the first valid reading in level mode is always sent.
         */
        private int _lastStatus = -1;

        /**
         * Filled by run before any frequency helper is called; each helper loops up to this count.
         */
        private int _cpuCoreNum = 0;
        /**
         * Highest current frequency seen so far in this run; it only rises.
         */
        private long _cpuMaxFreq = 0;

        /**
         * Below this frequency a tick counts as low. It starts at 80% of the first reading and
         * becomes 90% of any higher maximum found later.
         */
        private long _freqThreshold = 0;

        /**
         * Cool-down counter in seconds. While positive, each tick adds _updateDuration until it
         * reaches 5, then both counters reset.
         */
        private int _timeNextCheck = 0;
        /**
         * Seconds of continuous low frequency needed before status 6 is reported.
         */
        private int _timeThreshold = 60;//1 min
        /**
         * Seconds of continuous low frequency counted so far.
         */
        private int _timeUnderThreshold = 0;

        /**
         * Sets up sensors once, then loops until isRunning is false. It sends one callback per
         * valid tick in stat mode, or one per level change in level mode.
         */
        @Override
        public void run() {
            try {
                do {

                    if (_activity == null) break;

                    // onStart is paired with onStop(0) on both the normal and the interrupted
                    // exit.
                    tempAgent = new TemperatureAgent();
                    tempAgent.onStart();

                    if (mBatteryChangedIntentFilter == null)
                        mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

                    // The core count is read before GetCpusMaxFreq, which loops over it.
                    _cpuCoreNum = getNumberOfCPUCores();
                    _cpuMaxFreq = GetCpusMaxFreq(false);
                    // For example, a first reading of 2000000 gives a threshold of 1600000.
                    _freqThreshold = (long) (_cpuMaxFreq * 0.8);
                    _timeThreshold = 60;
                    _timeUnderThreshold = 0;
                    _timeNextCheck = 0;

                    while (isRunning) {

                        TimeUnit.SECONDS.sleep(_updateDuration);

                        // A later reading of 2400000 raises the maximum and sets the threshold to
                        // 2160000, which is 90% rather than 80%.
                        long cpuMaxFreq = GetCpusMaxFreq(false);
                        if (cpuMaxFreq > _cpuMaxFreq) {
                            _cpuMaxFreq = cpuMaxFreq;
                            _freqThreshold = (long) (_cpuMaxFreq * 0.9);
                        }

                        // status 6 signals the frequency stayed under the threshold for _timeThreshold seconds
                        int status = 0;
                        // Trace with _updateDuration 1: a tick at or above the threshold sets
                        // _timeNextCheck to 1. The next four ticks raise it to 5, and the fifth
                        // resets it, so low-frequency counting resumes on the sixth tick.
                        if (_timeNextCheck > 0) {
                            if (_timeNextCheck >= 5) {
                                _timeNextCheck = 0;
                                _timeUnderThreshold = 0;
                            } else {
                                _timeNextCheck += _updateDuration;
                            }
                        } else {
                            // With _updateDuration 1 and _timeThreshold 60, sixty low ticks in a
                            // row bring the counter to 60. The following tick reports status 6 and
                            // restarts the count.
                            if (_timeUnderThreshold >= _timeThreshold) {
                                _timeUnderThreshold = 0;
                                _timeNextCheck = 0;
                                status = 6;
                            } else {
                                if (cpuMaxFreq < _freqThreshold) {
                                    _timeUnderThreshold += _updateDuration;
                                } else {
                                    _timeUnderThreshold = 0;
                                    _timeNextCheck = _updateDuration;
                                }
                            }
                        }

                        Double batteryTemp = 0.0;
                        Double cpuTemp = 0.0;
                        Double gpuTemp = 0.0;
                        // The agent's map supplies battery, cpu and gpu values. When it returns
                        // null, only the battery is read from the intent, and cpu and gpu stay
                        // 0.0.
                        ArrayMap<String, Double> temp = tempAgent.sampleData(1);
                        if (temp != null) {
                            batteryTemp = temp.get("battery");
                            cpuTemp = temp.get("cpu");
                            gpuTemp = temp.get("gpu");
                        } else {
                            batteryTemp = GetBatteryTemp();
                        }

                        // A non-positive battery value from the agent is also replaced by the
                        // intent reading.
                        if (batteryTemp <= 0.0) {
                            batteryTemp = GetBatteryTemp();
                        }

                        // A tick without a positive battery reading sends nothing, although the
                        // frequency counters above have already advanced.
                        if (batteryTemp <= 0.0) continue;

                        // Stat mode sends "status|battery|cpu|gpu|frequency" on every valid tick,
                        // for example "0|35.2|41.0|38.5|1800000"; status here is 0 or 6.
                        if (_statData == 1) {
                            String msg = "";
                            msg += String.valueOf(status) + "|";
                            msg += String.valueOf(batteryTemp) + "|";
                            msg += String.valueOf(cpuTemp) + "|";
                            msg += String.valueOf(gpuTemp) + "|";
                            msg += String.valueOf(cpuMaxFreq);
                            sendMessage(_gameObject, "OnThermalCallback", msg);
                        } else {
                            // Level mode discards the frequency status and grades the battery
                            // temperature alone.
                            status = 0;

                            // The highest threshold exceeded wins: with thresholds 38, 41, 44 and
                            // 47, a reading of 42.5 yields 2. A threshold missing from the JSON is
                            // NaN, and comparisons with NaN are false, so that level is never
                            // chosen.
                            if (batteryTemp > _criticalTemp) {
                                status = 4;
                            } else if (batteryTemp > _severeTemp) {
                                status = 3;
                            } else if (batteryTemp > _moderateTemp) {
                                status = 2;
                            } else if (batteryTemp > _lightTemp) {
                                status = 1;
                            } else {
                                status = 0;
                            }

                            // Only changes are sent, so a steady level produces no repeated
                            // callbacks.
                            if (status != _lastStatus) {
                                String msg = "";
                                msg += String.valueOf(status) + "|";
                                msg += String.valueOf(batteryTemp) + "|";
                                msg += String.valueOf(cpuTemp) + "|";
                                msg += String.valueOf(gpuTemp) + "|";
                                // The frequency field is always 0 in level mode, which keeps the
                                // five-field format.
                                msg += 0;
                                sendMessage(_gameObject, "OnThermalCallback", msg);
                                _lastStatus = status;
                            }
                        }
                    } //while
                    // Reached when Stop clears isRunning while the thread is not sleeping.
                    tempAgent.onStop(0);
                } while (false);
            } catch (InterruptedException e) {
                // An interrupt from Stop's shutdownNow lands here; the agent is stopped only if it
                // was created.
                if (_sandbox) Log.d(TAG, "run, Exception : " + e.toString());
                if (tempAgent != null) tempAgent.onStop(0);
            }
        }

        /**
         * Uses reflection so the class has no compile-time dependency on the Unity player.
         * UnitySendMessage is static, so the receiver passed to invoke is ignored. Any failure,
         * such as the Unity class being absent, is caught and logged only in sandbox mode.
         */
        private void sendMessage(String gameObject, String methodName, String strMsg) {

            if (_sandbox) Log.d(TAG, "sendMessage, gameObject:" + gameObject + ", method:" + methodName + ", msg:"+ strMsg);

            try {
                do {
                    // An empty target or method name, or a null message, drops the message
                    // silently.
                    if (TextUtils.isEmpty(gameObject)) break;
                    if (TextUtils.isEmpty(methodName)) break;
                    if (strMsg == null) break;

                    Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
                    Method method = cls.getDeclaredMethod("UnitySendMessage", new Class<?>[]{String.class, String.class, String.class});
                    method.invoke(cls, gameObject, methodName, strMsg);

                } while (false);
            } catch (Throwable e) {
                if (_sandbox) Log.e(TAG, "sendMessage, Throwable: " + e.toString());
            }
        }
    }
}
