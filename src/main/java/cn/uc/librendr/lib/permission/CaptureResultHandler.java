package cn.uc.librendr.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.uc.librendr.activity.TictacRequestPermissionsActivity;
import cn.uc.librendr.lib.log.LibLogger;

/**
 * Asks the user for runtime permissions and for screen capture through
 * TictacRequestPermissionsActivity, and hands the answers back to the capturer's callback.
 * One request of each kind is pending at a time; a newer one replaces the older.
 */
public final class CaptureResultHandler {

  public interface ProjectionRequestCallback {
    void onGranted(MediaProjection mediaProjection);

    void onDenied();

    void onError(String message);
  }

  public interface PermissionResultListener {
    void onRequestPermissionsResult(String[] permissions, int[] grantResults);
  }

  private static Context appContext;
  private static ProjectionRequestCallback projectionCallback;
  private static PermissionResultListener permissionListener;

  public static synchronized void requestProjection(Context context, ProjectionRequestCallback callback) {
    appContext = context.getApplicationContext();
    projectionCallback = callback;
    startActivity(context, new Intent().putExtra("request_screen_capturing", true));
  }

  public static synchronized void requestPermissions(Context context, String[] permissions,
                                                     PermissionResultListener listener) {
    int[] grants = new int[permissions.length];
    boolean allGranted = true;
    for (int i = 0; i < permissions.length; i++) {
      grants[i] = context.checkPermission(permissions[i], android.os.Process.myPid(), android.os.Process.myUid());
      allGranted &= grants[i] == PackageManager.PERMISSION_GRANTED;
    }
    // Below API 23 the manifest grants them; the activity asks only from API 23 on.
    if (allGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      listener.onRequestPermissionsResult(permissions, grants);
      return;
    }
    permissionListener = listener;
    startActivity(context, new Intent().putExtra("extra_permissions", permissions));
  }

  /** The user's answer to the runtime permission prompt. */
  public static void setPermissionResults(String[] permissions, int[] grantResults) {
    PermissionResultListener listener;
    synchronized (CaptureResultHandler.class) {
      listener = permissionListener;
      permissionListener = null;
    }
    if (listener != null) {
      listener.onRequestPermissionsResult(permissions, grantResults);
    }
  }

  /** The screen capture prompt's result intent, or null when the user declined. */
  public static void setScreenCaptureIntent(Intent data) {
    ProjectionRequestCallback callback;
    synchronized (CaptureResultHandler.class) {
      callback = projectionCallback;
      projectionCallback = null;
    }
    if (callback == null) {
      return;
    }
    if (data == null) {
      callback.onDenied();
      return;
    }
    try {
      MediaProjectionManager manager =
          (MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      MediaProjection projection = manager.getMediaProjection(Activity.RESULT_OK, data);
      if (projection == null) {
        callback.onError("no media projection");
      } else {
        // From API 34 on a projection takes no virtual display before a callback is registered.
        projection.registerCallback(new MediaProjection.Callback() {
          @Override
          public void onStop() {
            LibLogger.info("media projection stopped");
          }
        }, new Handler(Looper.getMainLooper()));
        callback.onGranted(projection);
      }
    } catch (RuntimeException e) {
      callback.onError(String.valueOf(e));
    }
  }

  private static void startActivity(Context context, Intent intent) {
    intent.setClass(context, TictacRequestPermissionsActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
