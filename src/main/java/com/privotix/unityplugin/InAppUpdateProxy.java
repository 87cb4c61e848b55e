/*
 * Wraps the Play Core in-app update API behind static methods with plain listener interfaces.
 * checkAppUpdateInfo creates the shared AppUpdateManager on first use and fetches update info.
 * registerListener, unregisterListener, startUpdateFlowForResult and completeUpdate all reuse that
 * manager and only log or report failure when it does not exist yet, so checkAppUpdateInfo must
 * run first. startUpdateFlowForResult stores its callback in a static field, and the host
 * activity's result must be routed into onActivityResult to reach it. Failures reach callers as
 * strings rather than exceptions, and one static flag gates all debug logging.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class InAppUpdateProxy {
	private static final String TAG = "InAppUpdateProxy";

	/**
	 * Handed to the manager to receive install progress; the name only tags the instance.
	 * onStateUpdate and onFailure do nothing here, so a subclass must override them to react.
	 * startUpdateFlowForResult also calls onFailure when the flow cannot start.
	 */
	public static class AppUpdateInstallStateUpdatedListener implements InstallStateUpdatedListener {
		private String mName;
		public AppUpdateInstallStateUpdatedListener(String name) {
			mName = name;
		}
		public String getName() {
			return mName;
		}
		@Override
		public void onStateUpdate(InstallState state)
		{
		}
		public void onFailure(String errorCode) {
		}
	}
	/**
	 * Receives the outcome of checkAppUpdateInfo. On success, onSuccess and onComplete both
	 * receive the info, each from its own Task listener, so a caller should not act twice on the
	 * same result.
	 */
	public static interface AppUpdateInfoTaskListener {
		public void onSuccess(AppUpdateInfo appUpdateInfo);
		public void onComplete(AppUpdateInfo appUpdateInfo);
		public void onFailure(String errorCode);
	}
	/**
	 * Created on the first checkAppUpdateInfo and reused by every later call; null means no check
	 * has run yet, which the other methods treat as a failure.
	 */
	private static AppUpdateManager mAppUpdateManager = null;
	private static boolean mDebug = false;

	public static interface ActivityResultCallback {
		public void onResult(int requestCode, int resultCode, Intent data);
	}
	/**
	 * Held between startUpdateFlowForResult and onActivityResult; each new flow replaces the
	 * previous callback.
	 */
	private static ActivityResultCallback mActivityResultCallback = null;

	/**
	 * Returns true only on SDK 21 or above and when the Play Core update manager class can be
	 * loaded.
	 */
	public static boolean isAvailable() {
		// ~ InApp update is not available on Android < 5.0 SDK 21.
		if(Build.VERSION.SDK_INT < 21) return false;

		try {
			// Class.forName throws when the class is missing, so a missing library lands in the
			// catch and the method returns false.
			if(Class.forName("com.google.android.play.core.appupdate.AppUpdateManager") != null)
				return true;
		} catch(Throwable throwable) {
			if(mDebug) Utile.LogWarn(TAG, "isAvailable, Throwable: " + throwable.toString());
		}

		return false;
	}
	public static void setDebug(boolean debug) {
		mDebug = debug;
	}
	public static void checkAppUpdateInfo(Context context, final AppUpdateInfoTaskListener listener) {
		// Old devices and a missing library both end here, and both report the same "API 21"
		// failure string.
		if(!isAvailable()) {
			// ~ InApp update is not available!.
			if(listener != null)
				listener.onFailure("API 21");
			return;
		}

		if(mDebug) Utile.LogDebug(TAG, "checkAppUpdateInfo...");

		try {
			if(mAppUpdateManager == null) {
				mAppUpdateManager = AppUpdateManagerFactory.create(context);
			}
			// The request is asynchronous; results arrive later through the three listeners
			// registered below, not through this method.
			Task<AppUpdateInfo> task = mAppUpdateManager.getAppUpdateInfo();
			// When the task fails, this path calls listener.onFailure and so does the failure
			// listener below, so onFailure can arrive twice for one request.
			task.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
				@Override
				public void onComplete(Task<AppUpdateInfo> task) {
					if(task == null) {
						if(mDebug) Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, task is null");
						if(listener != null)
							listener.onFailure("onComplete, task is null");
						return;
					} else if(!task.isComplete()) {
						if(mDebug) Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, task is not complete");
						if(listener != null)
							listener.onFailure("onComplete, task is not complete");
						return;
					} else if(!task.isSuccessful()) {
						if(mDebug) Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, task is not successful");
						if(listener != null)
							listener.onFailure("onComplete, task is not successful");
						return;
					}
					AppUpdateInfo appUpdateInfo = task.getResult();
					if(appUpdateInfo == null) {
						if(mDebug) Utile.LogWarn(TAG, "checkAppUpdateInfo, onComplete, appUpdateInfo is null");
						if(listener != null)
							listener.onFailure("onComplete, appUpdateInfo is null");
						return;
					}
					if(mDebug) {
						Utile.LogDebug(TAG, "checkAppUpdateInfo, onComplete" +
							", packageName: " + appUpdateInfo.packageName() +
							", availableVersionCode: " + appUpdateInfo.availableVersionCode() +
							", updateAvailability: " + getUpdateAvailabilityString(appUpdateInfo.updateAvailability()) +
							", installStatus: " + getInstallStatusString(appUpdateInfo.installStatus()));
					}
					if(listener != null)
						listener.onComplete(appUpdateInfo);
				}
			});
			// Fires only on success, alongside the complete listener above, giving the caller
			// onSuccess in addition to onComplete.
			task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
				@Override
				public void onSuccess(AppUpdateInfo appUpdateInfo) {
					if(appUpdateInfo == null) {
						if(mDebug) Utile.LogWarn(TAG, "checkAppUpdateInfo, onSuccess, appUpdateInfo is null");
						if(listener != null)
							listener.onFailure("onSuccess, appUpdateInfo is null");
						return;
					}
					if(mDebug) {
						Utile.LogDebug(TAG, "checkAppUpdateInfo, onSuccess" +
							", packageName: " + appUpdateInfo.packageName() +
							", availableVersionCode: " + appUpdateInfo.availableVersionCode() +
							", updateAvailability: " + getUpdateAvailabilityString(appUpdateInfo.updateAvailability()) +
							", installStatus: " + getInstallStatusString(appUpdateInfo.installStatus()));
					}
					if(listener != null)
						listener.onSuccess(appUpdateInfo);
				}
			});
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					// A null exception still yields a message, so the listener gets a non-null
					// string here.
					String excepStr = (exception != null)? exception.toString(): "Unknown Error";
					if(mDebug) Utile.LogWarn(TAG, "checkAppUpdateInfo, onFailure: " + excepStr);
					if(listener != null)
						listener.onFailure("onFailure: " + excepStr);
				}
			});
		} catch(Throwable throwable) {
			// Synchronous errors, such as manager creation throwing, are reported through the same
			// onFailure channel as asynchronous ones.
			if(mDebug) Utile.LogError(TAG, "checkAppUpdateInfo, Throwable: " + throwable.toString());
			if(listener != null)
				listener.onFailure("Throwable: " + throwable.toString());
		}
	}
	/**
	 * Only logs, and only in debug mode, when no check has created the manager, so a listener
	 * registered too early is dropped.
	 */
	public static void registerListener(AppUpdateInstallStateUpdatedListener listener) {
		if(mAppUpdateManager == null) {
			if(mDebug) Utile.LogError(TAG, "registerListener, AppUpdateManager is null");
			return;
		}

		mAppUpdateManager.registerListener(listener);
	}
	public static void unregisterListener(AppUpdateInstallStateUpdatedListener listener) {
		if(mAppUpdateManager == null) {
			if(mDebug) Utile.LogError(TAG, "unregisterListener, AppUpdateManager is null");
			return;
		}

		mAppUpdateManager.unregisterListener(listener);
	}
	/**
	 * Each early exit and failure reports twice. The callback gets RESULT_IN_APP_UPDATE_FAILED
	 * under request code MAIN_APP_UPDATE_FLOW, shaped like a real activity result, and the
	 * listener gets a text reason. Returns true only when the manager reports that the flow
	 * started.
	 */
	public static boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, ActivityResultCallback callback, AppUpdateInstallStateUpdatedListener listener) {
		if(mAppUpdateManager == null) {
			if(mDebug) Utile.LogError(TAG, "startUpdateFlowForResult, appUpdateType: " + getAppUpdateTypeString(appUpdateType) + ", AppUpdateManager is null");
			if(callback != null)
				callback.onResult(MobaGameActivityTags.MAIN_APP_UPDATE_FLOW, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);
			if(listener != null)
				listener.onFailure("AppUpdateManager is null");
			return false;
		} else if(appUpdateInfo == null) {
			if(mDebug) Utile.LogError(TAG, "startUpdateFlowForResult, appUpdateType: " + getAppUpdateTypeString(appUpdateType) + ", appUpdateInfo is null");
			if(callback != null)
				callback.onResult(MobaGameActivityTags.MAIN_APP_UPDATE_FLOW, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);
			if(listener != null)
				listener.onFailure("AppUpdateInfo is null");
			return false;
		}

		if(mDebug) Utile.LogDebug(TAG, "startUpdateFlowForResult, appUpdateType: " + getAppUpdateTypeString(appUpdateType));

		// Stored before the flow starts so the result routed through onActivityResult reaches this
		// caller; on the failure paths below the callback is also invoked directly.
		mActivityResultCallback = callback;

		boolean isUpdate = false;

		try {
			// onActivityResult later matches this request code to find the stored callback.
			isUpdate = mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType, activity, MobaGameActivityTags.MAIN_APP_UPDATE_FLOW);
			if(!isUpdate) {
				if(mDebug) Utile.LogError(TAG, "startUpdateFlowForResult, appUpdateType: " + getAppUpdateTypeString(appUpdateType) + ", flow not started");
				if(callback != null)
					callback.onResult(MobaGameActivityTags.MAIN_APP_UPDATE_FLOW, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);
				if(listener != null)
					listener.onFailure("startUpdateFlowForResult, flow not started");
			}
		} catch(Throwable throwable) {
			if(mDebug) Utile.LogError(TAG, "startUpdateFlowForResult, appUpdateType: " + getAppUpdateTypeString(appUpdateType) + ", Throwable: " + throwable.toString());
			if(callback != null)
				callback.onResult(MobaGameActivityTags.MAIN_APP_UPDATE_FLOW, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);

			if(listener != null)
				listener.onFailure("startUpdateFlowForResult, Throwable: " + throwable.toString());
		}

		return isUpdate;
	}

	public static interface CompleteUpdateListener {
		public void onSuccess();
		public void onComplete();
		public void onFailure(String errorCode);
	}
	/**
	 * Asks the manager to install a downloaded update. As in checkAppUpdateInfo, onSuccess and
	 * onComplete both fire when it succeeds. onFailure receives the bare exception text with no
	 * prefix, unlike the "Throwable: " prefix in the catch below.
	 */
	public static void completeUpdate(final CompleteUpdateListener listener) {
		if(mAppUpdateManager == null) {
			if(mDebug) Utile.LogError(TAG, "completeUpdate, AppUpdateManager is null");
			if(listener != null)
				listener.onFailure("AppUpdateManager is null");
			return;
		}

		try {
			Task<Void> task = mAppUpdateManager.completeUpdate();
			task.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if(mDebug) Utile.LogDebug(TAG, "completeUpdate, onComplete");

					if(listener != null)
						listener.onComplete();
				}
			});
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void result) {
					if(mDebug) Utile.LogDebug(TAG, "completeUpdate, onSuccess");

					if(listener != null)
						listener.onSuccess();
				}
			});
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					String excepStr = (exception != null)? exception.toString(): "Unknown Error";
					if(mDebug) Utile.LogWarn(TAG, "completeUpdate, onFailure: " + excepStr);

					if(listener != null)
						listener.onFailure(excepStr);
				}
			});
		} catch(Throwable throwable) {
			if(mDebug) Utile.LogError(TAG, "completeUpdate, Throwable: " + throwable.toString());

			if(listener != null)
				listener.onFailure("Throwable: " + throwable.toString());
		}
	}
	/**
	 * Turns known constants into their names for log lines; any other value falls back to its
	 * decimal text, e.g. 99 becomes "99".
	 */
	public static String getUpdateAvailabilityString(int updateAvailability) {
		if(updateAvailability == UpdateAvailability.UPDATE_NOT_AVAILABLE)
			return "UPDATE_NOT_AVAILABLE";
		else if(updateAvailability == UpdateAvailability.UPDATE_AVAILABLE)
			return "UPDATE_AVAILABLE";
		else if(updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
			return "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS";
		else if(updateAvailability == UpdateAvailability.UNKNOWN)
			return "UNKNOWN";
		else
			return String.valueOf(updateAvailability);
	}
	/**
	 * Same fallback: FLEXIBLE or IMMEDIATE by name, anything else as its number.
	 */
	public static String getAppUpdateTypeString(int appUpdateType) {
		if(appUpdateType == AppUpdateType.FLEXIBLE)
			return "FLEXIBLE";
		else if(appUpdateType == AppUpdateType.IMMEDIATE)
			return "IMMEDIATE";
		else
			return String.valueOf(appUpdateType);
	}

	public static String getInstallStatusString(int installStatus) {
		if(installStatus == InstallStatus.CANCELED)
			return "CANCELED";
		else if(installStatus == InstallStatus.DOWNLOADED)
			return "DOWNLOADED";
		else if(installStatus == InstallStatus.DOWNLOADING)
			return "DOWNLOADING";
		else if(installStatus == InstallStatus.FAILED)
			return "FAILED";
		else if(installStatus == InstallStatus.INSTALLED)
			return "INSTALLED";
		else if(installStatus == InstallStatus.INSTALLING)
			return "INSTALLING";
		else if(installStatus == InstallStatus.PENDING)
			return "PENDING";
		else if(installStatus == InstallStatus.REQUIRES_UI_INTENT)
			return "REQUIRES_UI_INTENT";
		else if(installStatus == InstallStatus.UNKNOWN)
			return "UNKNOWN";
		else
			return String.valueOf(installStatus);
	}

	/**
	 * Names install error codes for messages; unrecognised codes come back as digits.
	 */
	public static String getInstallErrorCodeString(int installErrorCode) {
		if(installErrorCode == InstallErrorCode.ERROR_API_NOT_AVAILABLE)
			return "ERROR_API_NOT_AVAILABLE";
		else if(installErrorCode == InstallErrorCode.ERROR_DOWNLOAD_NOT_PRESENT)
			return "ERROR_DOWNLOAD_NOT_PRESENT";
		else if(installErrorCode == InstallErrorCode.ERROR_INSTALL_NOT_ALLOWED)
			return "ERROR_INSTALL_NOT_ALLOWED";
		else if(installErrorCode == InstallErrorCode.ERROR_INSTALL_UNAVAILABLE)
			return "ERROR_INSTALL_UNAVAILABLE";
		else if(installErrorCode == InstallErrorCode.ERROR_INTERNAL_ERROR)
			return "ERROR_INTERNAL_ERROR";
		else if(installErrorCode == InstallErrorCode.ERROR_INVALID_REQUEST)
			return "ERROR_INVALID_REQUEST";
		else if(installErrorCode == InstallErrorCode.ERROR_UNKNOWN)
			return "ERROR_UNKNOWN";
		else if(installErrorCode == InstallErrorCode.NO_ERROR)
			return "NO_ERROR";
		else if(installErrorCode == InstallErrorCode.NO_ERROR_PARTIALLY_ALLOWED)
			return "NO_ERROR_PARTIALLY_ALLOWED";
		else
			return String.valueOf(installErrorCode);
	}

	/**
	 * Must be called from the host activity's result handler. Results with any other request code
	 * are ignored, so other flows sharing the activity are not touched.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == MobaGameActivityTags.MAIN_APP_UPDATE_FLOW) {
			// ~ If Activity.RESULT_OK, the download starts. if Activity.RESULT_CANCELED, the user canceled or denied the update. if ActivityResult.RESULT_IN_APP_UPDATE_FAILED, some other error occured.
			if(mActivityResultCallback != null)
				mActivityResultCallback.onResult(requestCode, resultCode, data);
		}
	}
}
