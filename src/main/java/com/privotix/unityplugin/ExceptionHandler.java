/*
 * Installs a process-wide uncaught exception handler. On a background thread it writes a device
 * and stack report to a cache file, then passes the exception to the handler it replaced. A 500 ms
 * timer puts this handler back whenever another default handler takes its place, and the same
 * timer drives UnityMainStuckMonitor, which pings the looper of the thread that called Init and
 * tells a notifier when replies stop. install runs the main looper inside a catching loop so
 * main-thread exceptions are logged instead of ending the thread, until uninstall posts an
 * UninstallException. getUncaughtException reads the saved report back, and checkHistoryException
 * copies system exit traces to files on API 30 and above.
 */
package com.privotix.unityplugin;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.weltara.sdk.gsdk.base.UnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton: constructing it alone replaces the default handler and starts the timer, while
 * install must follow to set the context that reports and history checks read.
 */
public final class ExceptionHandler
{
	/**
	 * Called from the timer thread once the watched looper misses enough pings; returning true
	 * ends monitoring, false resets the count and keeps watching.
	 */
	public interface UnityMainStuckNotifier
	{
		public boolean notifyStuck();
	}

	/**
	 * 监控Unity主线程是否卡住
	 */
	static public class UnityMainStuckMonitor
	{
		private static final String TAG = "UnityMainStuckMonitor";
		/**
		 * Created once by Init; update does nothing until the constructor has set sWorking.
		 */
		private static UnityMainStuckMonitor sMonitor = null;

		private UnityMainStuckNotifier mNotifier = null;
		private Handler mUnityMainHandler = null;

		/**
		 * Only the timer thread touches mCodeSend; mCodeReceive is written on the watched looper's
		 * thread, hence volatile, and equal values mean the last ping was answered.
		 */
		private int mCodeSend = 0;
		private volatile int mCodeReceive = 0;
		private boolean mDebugLog = false;

		/**
		 * Flips on every update call, so only every other 500 ms tick runs a check, roughly one
		 * per second.
		 */
		private static boolean sbNeedUpdate = true;
		private short mCheckCount = 0;
		/**
		 * Static, and overwritten with the Init argument when the monitor is constructed.
		 */
		private static short CHECK_COUNT_MAX = 3;	//updateInternal 超过该次数仍未收到回复，则认为主线程卡住
		/**
		 * Static switch read by update; false when the constructing thread has no Looper, and
		 * after a stuck report that the notifier accepted.
		 */
		private static boolean sWorking = false;

		private UnityMainStuckMonitor(boolean debugFlag, UnityMainStuckNotifier notifier, short checkCountMax)
		{
			mNotifier = notifier;
			CHECK_COUNT_MAX = checkCountMax;

			// The handler binds to whichever thread calls Init, so Init must run on the thread to
			// be watched; a thread without a Looper leaves the monitor off.
			Looper mainLooper = Looper.myLooper();
			if (mainLooper == null)
			{
				sWorking = false;
				return;
			}

			mUnityMainHandler = new Handler(mainLooper)
			{
				@Override
				public void handleMessage(android.os.Message msg)
				{
					switch (msg.what)
					{
						// Each ping echoes its sequence number back through arg1, which marks that
						// exact ping as processed.
						case 1024:
						{
							mCodeReceive = msg.arg1;

							if (mDebugLog)
							{
								Log.d(TAG, "handleMessage receive:" + mCodeReceive);
							}
							break;
						}
					}//switch
				}//handleMessage
			};//Handler

			// Verbose logging turns on only in debug builds and only when a file named
			// mlsdk_UnityMainStuckMonitor_Debug exists in the activity's external files directory;
			// any failure here leaves it off.
			if (AppInfo.isDebugMode())
			{
				try
				{
					String filePath = "mlsdk_" + TAG + "_Debug";
					File tmp = new File(UnityBridge.getCurrentActivity().getExternalFilesDir(""), filePath);

					mDebugLog = tmp.exists();
					Log.d(TAG, filePath);
				}
				catch (Throwable e)
				{
				}
			}

			sWorking = true;
		}

		/**
		 * Counts checks since the last answered ping and sends a new ping only once the previous
		 * one is answered. Example with a limit of 3: a ping goes out with the count at 0, then
		 * four unanswered checks raise it to 1, 2, 3 and 4, and at 4 the notifier fires, about
		 * four seconds after the send.
		 */
		private void updateInternal()
		{
			mCheckCount++;
			if (mDebugLog)
			{
				Log.d(TAG, "sendMessage, verify.. send:" + mCodeSend + " receive:" + mCodeReceive + " mCheckCount:" + mCheckCount);
			}

			if (mCodeSend != mCodeReceive)
			{
				//主线程未及时回复
				if (mCheckCount > CHECK_COUNT_MAX)
				{
					// Monitoring stops unless a notifier exists and returns false; with no
					// notifier it simply stops.
					sWorking = false;
					if (mNotifier != null)
					{
						if (!mNotifier.notifyStuck())
						{
							//继续监控
							mCheckCount = 0;
							sWorking = true;
						}
					}
				}

				return;
			}

			mCheckCount = 0;
			Message msg = mUnityMainHandler.obtainMessage(1024, ++mCodeSend, 0);
			mUnityMainHandler.sendMessage(msg);

			if (mDebugLog)
			{
				Log.d(TAG, "sendMessage, update.. send:" + mCodeSend + " receive:" + mCodeReceive);
			}
		}

		/**
		 * Called from the ExceptionHandler timer every 500 ms; any exception from the check is
		 * swallowed so the timer keeps running.
		 */
		public static void update()
		{
			if (!sWorking)
			{
				return;
			}

			boolean bNeedUpdate = sbNeedUpdate;
			sbNeedUpdate = !bNeedUpdate;
			if (!bNeedUpdate)
			{
				//只隔一次更新
				return;
			}

			try {
				sMonitor.updateInternal();
			}
			catch (Throwable e)
			{

			}
		}

		/**
		 * Only the first call has effect; later calls keep the existing monitor, notifier and
		 * limit.
		 */
		public static void Init(boolean debugFlag, UnityMainStuckNotifier notifier, short checkCountMax)
		{
			if (sMonitor != null)
			{
				return;
			}

			sMonitor = new UnityMainStuckMonitor(debugFlag, notifier, checkCountMax);
      	}
	}

	private static final String TAG = "ExceptionHandler";
	private boolean mDebug = false;
	private static ExceptionHandler mInstance = null;

	public interface HandleCallback
	{
		public void onNotify();
	}

	/**
	 * Default handler from before construction; it receives exceptions after this class's own
	 * handling.
	 */
	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler = null;
	private HandleCallback mHandleCallback = null;
	/**
	 * Set by the first getUncaughtException call; together with mIsInstalled it decides whether
	 * crashes are saved to the report file.
	 */
	private boolean mIsReportEnabled = false;
	private boolean mIsInstalled = false;

	/**
	 * mPid, mThread and mContext are captured by install for logs and reports; mContext stays null
	 * until then.
	 */
	private int	mPid = 0;
	private Thread mThread = null;
	private Context mContext = null;

	/**
	 * Installs the handler at construction; the previous default handler gets each exception after
	 * the report is saved.
	 */
	private ExceptionHandler()
	{
		// Captured before replacing, so forwarding leads to the previous handler rather than back
		// to this one.
		mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) 
			{
				try
				{
					// mThread is null before install, so this log can throw; the catch keeps
					// handling going.
					Log.e(TAG, "Error, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", catch thread: " + thread.toString() + ", throwable: " + throwable.toString());
				}
				catch(Throwable e)
				{

				}

				//如果接入了Crashlytics记录，不做收集处理，否则的话，执行收集处理流程
				// Either way the exception then goes on to the handler this one replaced.
				if(!FabricManager.useCrashlytics())
				{
					// Without Crashlytics the crash is saved first and forwarded later by the save
					// thread; with it, only a debug log is written before forwarding at once.
					handleUncaughtException(thread, throwable, mDefaultUncaughtExceptionHandler);
				}
				else
				{
					if(mDebug)
					{
						Log.e(TAG, "UncaughtException: " + Utile.getStackTrace(throwable));
					}
					chain(mDefaultUncaughtExceptionHandler, thread, throwable);
				}
			}
		});

		// Reading the default back yields the anonymous handler just set, which the timer restores
		// when needed.
		Thread.UncaughtExceptionHandler myUEH = Thread.getDefaultUncaughtExceptionHandler();
		try
		{
			Log.d(TAG, "ExceptionHandler, pid: " + android.os.Process.myPid() + ", thread: " + Thread.currentThread().toString() + ", tid: " + Thread.currentThread().getId() + ", default uncaught exception handler: " + mDefaultUncaughtExceptionHandler + ", current uncaught exception handler: " + myUEH);
		}
		catch(Throwable e)
		{

		}

		//每隔500毫秒检查一次，如果发现thread default uncaught exception handler变成了非ML，则认为被重置了，记录这种情况并重新设置
		Timer timer = new Timer();

		// The check relies on the anonymous handler's default toString, which begins with its
		// class name ExceptionHandler$1 and so contains the outer class name; any other default
		// handler is logged and replaced.
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.UncaughtExceptionHandler threadDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
					if(threadDefaultUncaughtExceptionHandler != null && !threadDefaultUncaughtExceptionHandler.toString().contains("com.privotix.unityplugin.ExceptionHandler"))
					{
						try
						{
							Log.w(TAG, "ExceptionHandler, pid: " + android.os.Process.myPid() + ", thread: " + Thread.currentThread().toString() + ", tid: " + Thread.currentThread().getId() + ", current uncaught exception handler changed to: " + threadDefaultUncaughtExceptionHandler);
						}
						catch(Throwable e)
						{

						}

						Thread.setDefaultUncaughtExceptionHandler(myUEH);
					}
				}
				catch(Throwable e)
				{

				}

				// The same tick drives the stuck monitor, which itself runs only on every second
				// call.
				UnityMainStuckMonitor.update();
			}
		};

		// First run immediately, then every 500 ms; no reference to this timer is kept.
		timer.schedule(task, 0, 500);
	}

	/**
	 * 获取该类的单例
	 * @return 单例
	 */
	public static ExceptionHandler getInstance()
	{
		// Double-checked under the class lock so that one instance, and thus one handler
		// replacement and one timer, comes out of concurrent first calls.
		if (mInstance == null)
		{
			synchronized (ExceptionHandler.class)
			{
				if (mInstance == null)
				{
					mInstance = new ExceptionHandler();
				}
			}
		}

		return mInstance;
	}

	/**
	 * set debug log out
	 * @param debug - whether show log or not
	 */
	public void setDebug(boolean debug)
	{
		if(debug)
		{
			Log.d(TAG, "setDebug: " + "true" + ", pid: " + android.os.Process.myPid() + ", thread: " + Thread.currentThread().toString() + ", tid: " + Thread.currentThread().getId());
		}

		mDebug = debug;
	}

	/**
	 * 设置异常发生之后的回调
	 * @param callback 回调函数
	 */
	public void setCallback(HandleCallback callback)
	{
		mHandleCallback = callback;
	}

	/**
	 * 安装异常处理程序，在启动时调用一次就行了
	 * @param context
	 */
	public void install(final Context context)
	{
		// A second install only logs; pid, thread and context stay those of the first call.
		if (mIsInstalled)
		{
			try
			{
			    Log.w(TAG, "install, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", is installed");
			}
			catch (Throwable e)
			{
			}

			return;
		}

		mPid = android.os.Process.myPid();
		mThread = Thread.currentThread();
		mContext = context;

		//监控主线程异常退出
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						Looper.loop();
					}
					catch (Throwable throwable)
					{
						try
						{
							// UninstallException, posted by uninstall, breaks out so control
							// returns to the outer loop that ran this runnable, and main-thread
							// exceptions propagate normally again.
							if(throwable instanceof UninstallException)
							{
								if(mDebug)
								{
									Log.w(TAG, "Warning, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", get UninstallException");
								}

								break;
							}
						}
						catch(Throwable e)
						{
							try
							{
								Log.e(TAG, "Error, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", throwable instanceof UninstallException Throwable: " + e.toString());
							}
							catch(Throwable eTmp)
							{

							}
						}

						try
						{
							Log.e(TAG, "Error, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", catch main looper thread: " + Looper.getMainLooper().getThread().toString() + ", tid: " + Looper.getMainLooper().getThread().getId() + ", throwable: " + throwable.toString());
						}
						catch(Throwable e)
						{

						}

						// Main-thread exceptions caught here are saved only in debug mode and with
						// no next handler, so the previous default handler never sees them.
						if (mDebug)
						{
							if(!FabricManager.useCrashlytics())
							{
								handleUncaughtException(Looper.getMainLooper().getThread(), throwable, null);
							}
							else
							{
								Log.e(TAG, "UncaughtException: " + Utile.getStackTrace(throwable));
							}
						}
					}
				}
			}
		});

		mIsInstalled = true;

		try
		{
		    Log.d(TAG, "install, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext + ", default uncaught exception handler: " + mDefaultUncaughtExceptionHandler + ", current uncaught exception handler: " + Thread.getDefaultUncaughtExceptionHandler());
		}
		catch (Throwable e)
		{
		}
	}

	public void uninstall()
	{
		if (!mIsInstalled)
		{
			if(mDebug)
			{
				Log.w(TAG, "uninstall, pid: " + android.os.Process.myPid() + ", thread: " + Thread.currentThread().toString() + ", tid: " + Thread.currentThread().getId() + ", not installed");
			}

			return;
		}

		// Cleared before posting, so a crash handled while the exception is in flight counts as
		// not installed.
		mIsInstalled = false;

		try
		{
			Log.d(TAG, "uninstall, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " + mThread.getId() + ", context: " + mContext);
		}
		catch (Throwable e)
		{
		}

		//trigger uninstall
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
		    public void run()
		    {
		    	throw new UninstallException("UninstallException");
		    }
		});
	}

	/**
	 * 获取已捕获到的UncaughtException日志内容
	 * @return
	 */
	public String getUncaughtException(boolean deleteFile)
	{
		// Calling this enables reporting, so crashes keep being saved even after uninstall.
		mIsReportEnabled = true;

		// 读取以前捕获的异常
		String exception = Utile.readFromCacheFile(mContext, "ML-UncaughtException.temp", deleteFile);
		// A null result from the reader becomes an empty string for the caller.
		if (exception == null)
		{
			exception = "";
		}

		if (Utile.isDebug())
		{
			Utile.LogDebug(TAG, "getUncaughtException, is report enabled: " + mIsReportEnabled + ", is installed: " + mIsInstalled + "\n" + exception);
		}

		return exception;
	}

	/**
	 * next, when not null, gets the exception once the report is saved (or at once when none is).
	 */
	private void handleUncaughtException(final Thread thread, final Throwable throwable, final Thread.UncaughtExceptionHandler next)
	{
		// With neither install nor a report request, the crash is only logged and passed straight
		// on.
		if(!mIsInstalled && !mIsReportEnabled)
		{
			defaultHandleUncaughtException(thread, throwable);
			chain(next, thread, throwable);
		}
		else
		{
			try
			{
				// Saving runs on a separate thread, so the uncaught handler returns as soon as
				// that thread starts; the next handler runs on it only after the report is
				// written.
				Thread saveThread = new Thread
				(
					new Runnable()
					{
                        @Override
						public void run()
						{
							try
							{
								android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);	//10
							}
							catch(Throwable e)
							{
								if (mDebug)
								{
									Log.w(TAG, "handleUncaughtException, setThreadPriority Throwable: " + e.toString());
								}
							}

							try
							{
								saveException(thread, throwable);
								chain(next, thread, throwable);

								//暂停一会儿
								try
								{
									// If the process still exists 10 s after the chained handler,
									// the report moves: its text, prefixed with a note, goes to
									// ML-UncaughtException_Last.temp and the original is deleted.
									// In debug mode the formatted time is inserted before .temp so
									// each case gets its own file.
									long millSeconds = 10 * 1000;

									Thread.sleep(millSeconds);

									double seconds = 1.0 * millSeconds / 1000;

									Log.d(TAG, "handleUncaughtException, Thread is still running after Thread.sleep: " + seconds + " seconds");

									String fileText = Utile.readFromCacheFile(mContext, "ML-UncaughtException.temp", false);
									if (fileText != null && !fileText.isEmpty())
									{
										String fileTextPlus = "handleUncaughtException, Thread is still running after Thread.sleep: " + seconds + " seconds\n" + fileText;

										String lastFileTempName = "ML-UncaughtException.temp".replace(".temp", "_Last.temp");
										if (mDebug)
										{
											//调试模式下每次写个新文件
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											String dateStr = sdf.format(new java.util.Date());
											lastFileTempName = lastFileTempName.replace(".temp", dateStr + ".temp");
										}

										Utile.saveToCacheFile(mContext, fileTextPlus, lastFileTempName);
										File file = new File(Utile.GetCacheDir(mContext, "ML-Logcats"), "ML-UncaughtException.temp");
										Utile.DeleteFile(file);
									}
								}
								catch (Throwable e)
								{
									if (mDebug)
									{
										Log.e(TAG, "handleUncaughtException, Thread.sleep Throwable: " + e.toString());
									}
								}
							}
							catch (Throwable e)
							{
								if (mDebug)
								{
									Log.e(TAG, "handleUncaughtException, saveException Throwable: " + e.toString());
								}
							}

							// When installed, the callback is told; when only reporting is
							// enabled, the crash is logged instead.
							if (mIsInstalled)
							{
								if (mHandleCallback != null)
								{
									mHandleCallback.onNotify();
								}
							}
							else
							{
								defaultHandleUncaughtException(thread, throwable);
							}
						}
					},

					"ExceptionHandler-saveException"
				);

				saveThread.start();
			}
			catch(Throwable saveThreadThrowable)
			{
				// If the thread cannot start, nothing is saved and next is not called.
				if (mDebug)
				{
					Log.e(TAG, "handleUncaughtException, saveThread Throwable: " + saveThreadThrowable.toString());
				}
			}
		}
	}

	/**
	 * Null-tolerant hand-off used by every forwarding path.
	 */
	private static void chain(Thread.UncaughtExceptionHandler next, Thread thread, Throwable throwable)
	{
		if (next != null)
		{
			next.uncaughtException(thread, throwable);
		}
	}

	private void defaultHandleUncaughtException(Thread thread, Throwable throwable)
	{
		try
		{
			Log.d(TAG, "defaultHandleUncaughtException, is report enabled: " + mIsReportEnabled + ", is installed: " + mIsInstalled + ", pid: " + android.os.Process.myPid() + ", thread: " + thread.toString() + ", tid: " + thread.getId() + ", stackTrace: " + Utile.getStackTrace(throwable));
		}
		catch(Throwable e)
		{

		}
	}
	
	/**
	 * Builds the report field by field, and each guarded lookup only drops its own field when it
	 * fails; any other failure abandons the whole report silently.
	 */
	private void saveException(Thread thread, Throwable throwable)
	{
		try
		{
			// Three timings: basic info runs from the start to just before the memory dump, stack
			// trace from after the dump to the trace string, and total from the start to the end.
			long elapsedTime = System.currentTimeMillis();
			long basicInfoElapsedTime = elapsedTime;

			StringBuilder infoSb = new StringBuilder();

			try
			{
				infoSb.append("Device model: ").append(android.os.Build.BRAND).append(", ").append(android.os.Build.MANUFACTURER).append(", ").append(android.os.Build.MODEL).append(", ").append(Build.ID);
			}
			catch(Throwable e)
			{
				
			}

			try
			{
				infoSb.append("\n").append("Device fingerprint: ").append(android.os.Build.FINGERPRINT);
			}
			catch(Throwable e)
			{
				
			}

			try
			{
				infoSb.append("\n").append("ABI: ").append(Utile.getABI());
			}
			catch(Throwable e)
			{

			}

			infoSb.append("\n").append("Android OS: ").append(android.os.Build.VERSION.RELEASE).append(", API: ").append(android.os.Build.VERSION.SDK_INT);

			String applicationName = Utile.getApplicationName(mContext);
	        if(applicationName != null && !applicationName.isEmpty())
	        {
	        	infoSb.append("\n").append("Application: ").append(applicationName);
	        }

	        try
	        {
		        String packageName = mContext.getPackageName();
		        infoSb.append("\n").append("Package name: ").append(packageName);

		        PackageManager packageManager = mContext.getPackageManager();  
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
				String apkVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
				infoSb.append("\n").append("Apk version: ").append(apkVersion);
		    }
	        catch (Throwable e)
	        {

	        }

			String signature = Utile.getSignature(mContext, "SHA-1");
			if (signature != null && !signature.isEmpty())
			{
				infoSb.append("\n").append("Signature: ").append(signature);
			}

			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S z");
				java.util.Date date = new java.util.Date();
				infoSb.append("\n").append("Date: ").append(sdf.format(date));
			}
			catch (Throwable e)
			{

			}

			try
			{
				infoSb.append("\n").append("App in foreground: ");
				String activityForegrounded = Utile.isAppInForeground(mContext, mContext.getPackageName()) ? "1" : "0";
				infoSb.append(activityForegrounded);
			}
			catch (Throwable e)
			{
			}

			int googlePlayServicesAvailability = Utile.isGooglePlayServicesAvailable(mContext);
			infoSb.append("\n").append("Google Play Services availability: ").append(googlePlayServicesAvailability).append("(").append(Utile.getGoogleApiAvailability(googlePlayServicesAvailability)).append(")");

			elapsedTime = System.currentTimeMillis() - elapsedTime;
			infoSb.append("\n").append("basic info elapsedTime: ").append(elapsedTime).append(" ms");

			try
			{
				ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
				Utile.DumpDeviceMemoryInfo(activityManager, infoSb);
				Utile.DumpRuntimeMemoryInfo(activityManager, infoSb);
			}
			catch (Throwable e)
			{
			}

			elapsedTime = System.currentTimeMillis();

			infoSb.append("\n").append("caught by pid: ").append(mPid);
			if (mThread != null)
			{
				infoSb.append(", thread: ").append(mThread.toString()).append(", tid: ").append(mThread.getId());
			}
			if (mContext != null)
			{
				infoSb.append(", context: ").append(mContext.toString());
			}

			if (mDefaultUncaughtExceptionHandler != null)
			{
				infoSb.append("\n").append("thread default uncaught exception handler: ").append(mDefaultUncaughtExceptionHandler.toString());
			}

			Thread.UncaughtExceptionHandler currentUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			if(currentUncaughtExceptionHandler != null)
			{
				infoSb.append("\n").append("thread current uncaught exception handler: ").append(currentUncaughtExceptionHandler.toString());
			}

			infoSb.append("\n").append("exception at thread: ").append(thread.toString()).append(", tid: ").append(thread.getId());

			String stackTrace = Utile.getStackTrace(throwable);

			elapsedTime = System.currentTimeMillis() - elapsedTime;
			infoSb.append("\n").append("stack trace info elapsedTime: ").append(elapsedTime).append(" ms");

			elapsedTime = System.currentTimeMillis() - basicInfoElapsedTime;
			infoSb.append("\n").append("total elapsedTime: ").append(elapsedTime).append(" ms").append("\n").append("stackTrace: ").append(stackTrace);

			if(mDebug)
			{
				Log.w(TAG, "saveException: \n" + infoSb.toString());
			}

			// Written under the same name that getUncaughtException and the post-crash copy read.
			Utile.saveToCacheFile(mContext, infoSb.toString(), "ML-UncaughtException.temp");
		}
		catch (Throwable e)
		{
			
		}
	}

	/**
	 * Needs the context set by install; without it, only the logcat call runs.
	 */
	public void checkHistoryException()
	{
		//only calls for 11 and above supports
		try
		{
			// Runs first, independent of context and API level, with failures ignored.
			Utile.getLogcat(true, "");
		}
		catch (Throwable throwable)
		{

		}

		if(this.mContext == null)
		{
			return;
		}

		try
		{
			ActivityManager am = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);

			if (Build.VERSION.SDK_INT < 30)
			{
				// API level 29 及以下不支持获取异常信息
				return;
			}

			// 获取最近的退出信息
			String packageName = this.mContext.getPackageName();
			// Up to 20 recent exit records for this package; pid 0 asks for all processes.
			List<ApplicationExitInfo> exitInfoList = am.getHistoricalProcessExitReasons(packageName, 0, 20);

			if(exitInfoList == null || exitInfoList.isEmpty())
			{
				if (AppInfo.isDebugMode())
				{
					Log.e(TAG, "checkHistoryException, no Exception");
				}
				return;
			}

			// 筛选上次检测之后的异常退出信息，并记录异常信息
			final SharedPreferences sp = this.mContext.getSharedPreferences("ml_exitinfo", Context.MODE_PRIVATE);
			// 0 on first use, so every matching record counts as new.
			final long lastCheckTimeStamp = sp.getLong("timestamp", 0L);

			List<ApplicationExitInfo> ers = new ArrayList<ApplicationExitInfo>(10);
			for(int i = 0; i < exitInfoList.size(); i++)
			{
				ApplicationExitInfo ei = exitInfoList.get(i);
				int reason = ei.getReason();
				boolean anr = reason == ApplicationExitInfo.REASON_ANR;
				boolean crash = reason == ApplicationExitInfo.REASON_CRASH;
				boolean native_crash = reason == ApplicationExitInfo.REASON_CRASH_NATIVE;
				boolean lowMemory = reason == ApplicationExitInfo.REASON_LOW_MEMORY;

				// Keeps ANR, Java crash, native crash and low-memory exits newer than the stored
				// check; e.g. with a stored 1000, records at 1500 and 900 keep only 1500.
				if(anr || crash || native_crash || lowMemory)
				{
					// 取上次检测后的退出信息
					long thisTimeStamp = ei.getTimestamp();
					if(thisTimeStamp > lastCheckTimeStamp)
					{
						ers.add(ei);
					}
				}
			}

			if(ers.isEmpty())
			{
				if (AppInfo.isDebugMode())
				{
					Log.e(TAG, "checkHistoryException, no Exception");
				}
				return;
			}

			// File work runs off the calling thread. The stored timestamp moves to the newest kept
			// record only after all records are processed, e.g. kept 1200 and 1500 store 1500, so
			// those records are skipped next time.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					//将之前的异常信息记录入log文件
					long thisTimeStamp = lastCheckTimeStamp;
					for (int i = 0; i < ers.size(); i++)
					{
						ApplicationExitInfo ei = ers.get(i);
						long timestamp = ei.getTimestamp();
						if (timestamp > thisTimeStamp)
						{
							thisTimeStamp = timestamp;
						}

						int reason = ei.getReason();
						FileOutputStream logFos = null;
						InputStream is = null;
						File logFile = null;
						long bytes = 0;
						boolean catchException = false;
						try
						{
							// Named by reason code and timestamp; an existing file is left
							// untouched, so a repeated record is not rewritten.
							String fileName = reason + "_" + timestamp + ".log";
							String dir = Utile.GetCacheDir(ExceptionHandler.this.mContext, "ML-HistoricalException");
							File file = new File(dir);
							if (!file.exists())
							{
								file.mkdirs();
							}
							logFile = new File(dir, fileName);
							if (!logFile.exists())
							{
								is = ei.getTraceInputStream();
								// No trace stream means no file is created for this record.
								if (is == null)
								{
									if (AppInfo.isDebugMode())
									{
										Log.d(TAG, "checkHistoryException, no trace stream, reason:" + reason);
									}
								}
								else
								{
									logFos = new FileOutputStream(logFile);
									// Marks that the output file now exists, so an empty result
									// can be removed below.
									catchException = true;
									byte[] buffer = new byte[1024];
									int len = 0;
									while ((len = is.read(buffer)) != -1)
									{
										logFos.write(buffer, 0, len);
										bytes += len;
									}

									logFos.flush();
									if (AppInfo.isDebugMode())
									{
										Log.d(TAG, "checkHistoryException, save app exit info to " + logFile.getAbsolutePath() + ", " + bytes + " bytes");
									}
								}
							}
						}
						catch(Throwable throwable)
						{
							if (AppInfo.isDebugMode())
							{
								Log.e(TAG, "checkHistoryException, Exception:" + throwable.toString());
							}
						}
						finally
						{
							try
							{
								if (logFos != null)
								{
									logFos.close();
								}
							}
							catch(Throwable throwable)
							{
							}
							try
							{
								if (is != null)
								{
									is.close();
								}
							}
							catch(Throwable throwable)
							{
							}

							// A created file with zero copied bytes is deleted; a file holding
							// partial data from a failed read is kept.
							if(catchException && bytes == 0)
							{
								//delete empty file
								if (logFile != null && logFile.exists())
								{
									if (AppInfo.isDebugMode())
									{
										Log.e(TAG, "checkHistoryException, empty trace, delete " + logFile.getAbsolutePath());
									}
									try
									{
										if (logFile.exists())
										{
											logFile.delete();
										}
									}
									catch (Throwable e)
									{
									}
								}
							}
						}
					}

					// The timestamp advances even when some files failed to write, so those
					// records are not retried.
					sp.edit().putLong("timestamp", thisTimeStamp).apply();
				}
			});
			t.setName("ApplicationExitInfo_Checker");
			t.start();
		}
		catch (Throwable throwable)
		{
			if (AppInfo.isDebugMode())
			{
				Log.e(TAG, "checkHistoryException, Exception:" + throwable.toString());
			}
		}
	}
}
