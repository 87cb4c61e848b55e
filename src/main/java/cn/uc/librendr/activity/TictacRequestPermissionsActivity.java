/*
 * Runs a transparent-to-callers activity that asks for runtime permissions listed in the
 * "extra_permissions" extra and, when "request_screen_capturing" is true, for screen capture
 * consent, then reports each outcome to CaptureResultHandler. onCreate starts one or both
 * requests, and the activity finishes on its own only when neither was started. Otherwise the
 * result callbacks finish it: onActivityResult always does, and onRequestPermissionsResult does
 * only when no capture request is pending.
 */
package cn.uc.librendr.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import cn.uc.librendr.lib.permission.CaptureResultHandler;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TictacRequestPermissionsActivity extends Activity {

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // Only request code 1 carries permission results to the handler; the activity finishes here
    // unless a screen capture request is still pending.
    if (requestCode == 1) {
      CaptureResultHandler.setPermissionResults(permissions, grantResults);
    }

    if (!getIntent().getBooleanExtra("request_screen_capturing", false)) {
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or denied capture reaches the handler as a null intent, so callers must treat
    // null as refusal.
    CaptureResultHandler.setScreenCaptureIntent(
        resultCode == Activity.RESULT_OK ? data : null);

    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // runtime permissions are only requested from API 23 on
    boolean finishNow = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String[] permissionArray =
          getIntent().getStringArrayExtra("extra_permissions");
      if (null != permissionArray && permissionArray.length > 0) {
        finishNow = false;
        // Code 1 here cannot clash with the capture request below, because permission results
        // arrive through onRequestPermissionsResult and capture results through onActivityResult.
        requestPermissions(permissionArray, 0x01);
      }
    }

    boolean requestScreenCapturing =
        getIntent().getBooleanExtra("request_screen_capturing", false);
    if (requestScreenCapturing) {
      finishNow = false;
      // reuse this activity to trigger screen capturing permission
      MediaProjectionManager mediaProjectionManager =
          (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 0x01);
    }

    // Covers an empty or absent permission list on any API level combined with no capture request.
    if (finishNow) {
      finish();
    }
  }

}
