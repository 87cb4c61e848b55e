/*
 * A short-lived activity that restarts the game. After half a second it uses
 * Utile.SendTag2Activity to pass the value 400 to the main activity class from GamePluginLoader,
 * finishes itself and kills its own process. Meanwhile it draws full screen with immersive system
 * UI and reapplies those flags on focus gain and configuration changes. Each lifecycle callback is
 * logged with the process id, task id and instance hash.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class MobaGameRestartActivity extends Activity {
	private static final String TAG = "MobaGameRestartActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content is set, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
        super.onCreate(savedInstanceState);
		try {
			Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
					", onCreate, savedInstanceState: " + savedInstanceState);
			
			// 设置全屏 解决安卓顶部显示区域的问题
			setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// 隐藏安卓顶部显示区域的问题
			setSystemUI();
		} catch (Throwable e) {
			Log.e(TAG, "onCreate, Throwable: " + e.toString());
		}

		// The Timer runs on its own thread, so after the 500 ms delay it only posts the restart
		// work to the main looper, where starting and finishing activities happen.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Handler handler = new Handler(Looper.getMainLooper());
				Runnable r = new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + MobaGameRestartActivity.this.getTaskId() + ", hashCode: " + MobaGameRestartActivity.this.hashCode() +
								", onCreate, run");

						Class<?> cls = GamePluginLoader.get().getMainActivityClass();
						Utile.SendTag2Activity(MobaGameRestartActivity.this, 400, cls);

						// Order matters: the launch request goes out first, then this activity
						// finishes, and then the current process is killed, so nothing after
						// killProcess runs.
						MobaGameRestartActivity.this.finish();

						android.os.Process.killProcess(android.os.Process.myPid());
					}
				};
				handler.post(r);
			}
		}, 500);
	}


	/**
	 * 设置状态栏显示方式
	 */
	private void setSystemUI(){
		// Level 19 is the first level with the immersive sticky flag; on older levels only the
		// full-screen theme applies.
		if (Utile.GetAndroidVersionCode() >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onNewIntent: " + intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onStop");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onDestroy");

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onTrimMemory: " + level);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onWindowFocusChanged: " + hasFocus);
		// The flags are applied again whenever focus returns, in case the bars were shown while
		// the window was unfocused.
		if(hasFocus){
			// 隐藏安卓顶部显示区域的问题
			setSystemUI();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "pid: " + android.os.Process.myPid() + ", taskId: " + getTaskId() + ", hashCode: " + hashCode() +
				", onConfigurationChanged");
		// 隐藏安卓顶部显示区域的问题
		setSystemUI();
	}

	private int getSystemUiVisibility() {
        // Together these flags give a stable full-screen layout that hides both the status and
        // navigation bars; swiping from an edge shows them briefly before they hide again.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 粘性的，用户滑动屏幕边缘，状态栏会显示出来,在一会又会自行隐藏
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE; // 保持布局稳定
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; // 布局延伸到导航栏区域
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // 布局延伸到状态栏区域
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // 隐藏虚拟导航键
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // 隐藏状态栏
        return flags;
    }
}
