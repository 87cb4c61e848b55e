/*
 * Requests Android runtime permissions, routes the results back to per-request callbacks, and
 * shows toasts or dialogs that explain a denial or send the user to the app's settings screen.
 * requestPermissions asks only for permissions not yet granted and stores the callback in
 * pendingCallbacks under a request code taken from requestCodeCounter. The activity must then pass
 * its result arrays to one of the result handlers, which look the code up, report the outcome,
 * optionally show a dialog and remove the entry. rationaleCounts remembers, per caller key and
 * permission, how many times a rationale was earned. All state lives in static HashMaps and
 * counters with no locking.
 */
package gsdk.impl.webview.isolate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.ttgame.module.webview.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    private static final String TAG = "ao";
    /**
     * Callbacks waiting for a result, keyed by the request code handed to the system; an entry is
     * removed by the handler that finds it.
     */
    private static Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    /**
     * Last request code issued; it runs from 1 to 255 and then wraps to 0, so codes stay within
     * 0..255.
     */
    private static int requestCodeCounter = 0;
    /**
     * Outer key is the caller-chosen key passed to shouldShowRationale, inner key a permission
     * name, value how many times that permission reached the rationale check.
     */
    private static Map<String, Map<String, Integer>> rationaleCounts = new HashMap<>();

    /**
     * A handler that finds the callback makes exactly one call: onSingleResult when one permission
     * came back, onMultipleResults when several did.
     */
    public interface PermissionCallback {
        void onSingleResult(boolean granted, String permission);
        void onMultipleResults(boolean allGranted, String[] permissions, int[] grantResults);
    }

    /**
     * Empty bodies so a caller overrides only the method that matches how many permissions it
     * requested.
     */
    public static abstract class PermissionCallbackAdapter implements PermissionCallback {
        @Override
        public void onSingleResult(boolean granted, String permission) {
        }

        @Override
        public void onMultipleResults(boolean allGranted, String[] permissions, int[] grantResults) {
        }
    }

    /**
     * Passes no message, so no dialog is shown; toasts for permanent denials still appear.
     */
    public static void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onPermissionsResultWithMessage(activity, requestCode, permissions, grantResults, null);
    }

    /**
     * Expects grantResults to hold one entry per permission in the same order; an empty array on
     * either side returns at once.
     */
    public static void onPermissionsResultWithMessage(Activity activity, int requestCode, String[] permissions, int[] grantResults, String message) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A denied permission with no rationale to show counts as permanently denied and gets
            // a toast, but only camera and storage permissions have toast text.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                showDeniedToast(activity.getApplicationContext(), permissions[i]);
            }
        }
        // A code with no stored callback, or with a stored null, skips the callback, the dialog
        // and the removal.
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        if (callback != null) {
            boolean allGranted = true;
            // One permission goes to onSingleResult; several go to onMultipleResults once, with
            // false at the first denied result or with true after the loop finds none.
            if (permissions.length == 1) {
                allGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                callback.onSingleResult(allGranted, permissions[0]);
            } else {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        callback.onMultipleResults(false, permissions, grantResults);
                        break;
                    }
                }
                if (allGranted) {
                    callback.onMultipleResults(true, permissions, grantResults);
                }
            }
            // The dialog follows a denial only when a message was given; a permanent denial gets a
            // settings button, otherwise just a confirm button.
            if (!allGranted && !TextUtils.isEmpty(message)) {
                boolean hasPermanentDenial = hasPermanentlyDenied(activity, permissions, grantResults);
                showSettingsDialog(activity, hasPermanentDenial, message);
            }
            // Because the entry is removed after dispatch, a repeated result for the same code
            // finds nothing.
            pendingCallbacks.remove(requestCode);
        }
    }

    /**
     * Like onPermissionsResultWithMessage but without toasts, and the dialog needs both texts:
     * title is shown for an ordinary denial, settingsMessage for a permanent one, and the activity
     * stays open.
     */
    public static void onPermissionsResultWithSettings(Activity activity, int requestCode, String[] permissions, int[] grantResults, String title, String settingsMessage) {
        if (permissions.length != 0 && grantResults.length != 0) {
            PermissionCallback callback = pendingCallbacks.get(requestCode);
            if (callback != null) {
                boolean allGranted = true;
                if (permissions.length == 1) {
                    allGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    callback.onSingleResult(allGranted, permissions[0]);
                } else {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            callback.onMultipleResults(false, permissions, grantResults);
                            break;
                        }
                    }
                    if (allGranted) {
                        callback.onMultipleResults(true, permissions, grantResults);
                    }
                }
                if (!allGranted && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(settingsMessage)) {
                    boolean hasPermanentDenial = hasPermanentlyDenied(activity, permissions, grantResults);
                    showPermissionDialog(activity, hasPermanentDenial, title, settingsMessage, false);
                }
                pendingCallbacks.remove(requestCode);
            }
        }
    }

    /**
     * Works without a callback: a full grant or a missing text finishes the activity at once,
     * while a denial with both texts shows a dialog that finishes it when any button is pressed.
     */
    public static void finishIfDenied(Activity activity, String[] permissions, int[] grantResults, String deniedMessage, String dialogTitle) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        boolean denied = false;
        if (permissions.length == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
            }
        } else {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                    break;
                }
            }
        }
        if (!denied || TextUtils.isEmpty(deniedMessage) || TextUtils.isEmpty(dialogTitle)) {
            activity.finish();
        } else {
            boolean hasPermanentDenial = hasPermanentlyDenied(activity, permissions, grantResults);
            // deniedMessage fills the ordinary-denial slot of showPermissionDialog and dialogTitle
            // the permanent-denial slot.
            showPermissionDialog(activity, hasPermanentDenial, deniedMessage, dialogTitle, true);
        }
    }

    /**
     * Wraps the one permission in an array, so its callback later receives onSingleResult.
     */
    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        requestPermissions(activity, new String[]{permission}, callback);
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // A null activity or a null or empty array returns without ever calling the callback.
        if (activity == null || permissions == null || permissions.length <= 0) {
            return;
        }
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Empty names are dropped; a permission whose status check throws is requested anyway
            // instead of being taken as granted.
            if (!TextUtils.isEmpty(permission)) {
                try {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);
                    }
                } catch (Exception e) {
                    permissionList.add(permission);
                }
            }
        }
        if (!permissionList.isEmpty()) {
            // Pre-increment: after 255 the counter reaches 256 and resets to 0, so the sequence is
            // 1, 2, ..., 255, 0, 1, ... A code comes round again after 256 requests and replaces
            // any callback still stored under it.
            if (++requestCodeCounter > 255) {
                requestCodeCounter = 0;
            }
            pendingCallbacks.put(requestCodeCounter, callback);
            // Only the permissions still missing are requested, so the result arrays can be
            // shorter than the array the caller passed in.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCodeCounter);
        } else if (callback != null) {
            if (permissions.length == 1) {
                callback.onSingleResult(true, permissions[0]);
            } else {
                callback.onMultipleResults(true, permissions, null);
            }
        }
    }

    /**
     * Any other permission produces no toast.
     */
    public static void showDeniedToast(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        if ("android.permission.CAMERA".equals(permission)) {
            Toast.makeText(context, context.getString(R.string.gsdk_webview_upload_permission_video), Toast.LENGTH_SHORT).show();
        } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) || "android.permission.READ_EXTERNAL_STORAGE".equals(permission)) {
            Toast.makeText(context, context.getString(R.string.gsdk_webview_upload_permission_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the permission is not held and the system offers no rationale for it.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        int status = ContextCompat.checkSelfPermission(activity, permission);
        return status != PackageManager.PERMISSION_GRANTED && 
               !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Stops at the first denied entry without a rationale; grantResults must be at least as long
     * as permissions.
     */
    public static boolean hasPermanentlyDenied(Activity activity, String[] permissions, int[] grantResults) {
        boolean hasPermanentDenial = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                hasPermanentDenial = true;
                break;
            }
        }
        return hasPermanentDenial;
    }

    /**
     * Only denied entries are written; granted ones keep whatever the caller put in deniedFlags,
     * which must be at least as long as permissions.
     */
    public static void collectPermanentDenials(Activity activity, String[] permissions, int[] grantResults, boolean[] deniedFlags) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedFlags[i] = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
    }

    /**
     * Returns true at the first set flag, whether collectPermanentDenials set it or the caller
     * did.
     */
    public static boolean hasAnyPermanentDenial(boolean[] deniedFlags) {
        for (int i = 0; i < deniedFlags.length; i++) {
            if (deniedFlags[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. With a permanent denial the
     * positive button opens this package's app details settings screen and the negative one
     * dismisses; otherwise a single confirm button dismisses.
     */
    public static void showSettingsDialog(final Activity activity, boolean hasPermanentDenial, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (hasPermanentDenial) {
            builder.setPositiveButton(R.string.gsdk_webview_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.gsdk_webview_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(R.string.gsdk_webview_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * A permanent denial shows settingsMessage with settings and cancel buttons; other denials
     * show deniedMessage with one confirm button. finishOnCancel applies to every button,
     * including the settings button, which finishes the activity right after launching the
     * settings screen.
     */
    public static void showPermissionDialog(final Activity activity, boolean hasPermanentDenial, String deniedMessage, String settingsMessage, final boolean finishOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (hasPermanentDenial) {
            builder.setMessage(settingsMessage);
        } else {
            builder.setMessage(deniedMessage);
        }
        builder.setCancelable(false);
        if (hasPermanentDenial) {
            builder.setPositiveButton(activity.getApplicationContext().getString(R.string.gsdk_webview_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            });
            builder.setNegativeButton(activity.getApplicationContext().getString(R.string.gsdk_webview_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            });
        } else {
            builder.setPositiveButton(activity.getApplicationContext().getString(R.string.gsdk_webview_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            });
        }
        builder.create().show();
    }

    /**
     * The message is chosen in this order: a permanent denial shows rationaleMessage, a denial
     * that earns a rationale shows deniedMessage, anything else settingsMessage. Buttons and
     * finishOnCancel behave as in showPermissionDialog.
     */
    public static void showPermissionDialogWithMessages(final Activity activity, boolean hasPermanentDenial, boolean shouldShowRationale, String deniedMessage, String settingsMessage, String rationaleMessage, final boolean finishOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (hasPermanentDenial) {
            builder.setMessage(rationaleMessage);
        } else if (shouldShowRationale) {
            builder.setMessage(deniedMessage);
        } else {
            builder.setMessage(settingsMessage);
        }
        builder.setCancelable(false);
        if (hasPermanentDenial) {
            builder.setPositiveButton(activity.getApplicationContext().getString(R.string.gsdk_webview_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            });
            builder.setNegativeButton(activity.getApplicationContext().getString(R.string.gsdk_webview_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            });
        } else {
            builder.setPositiveButton(activity.getApplicationContext().getString(R.string.gsdk_webview_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            });
        }
        builder.create().show();
    }

    /**
     * Looks only at the first permission that is denied and still has a rationale, raises its
     * count under key and returns true only when that count is 1. Example: the first call for key
     * k and the camera stores 1 and returns true; the next raises it to 2, and 2 < 2 is false, so
     * no rationale again. With no such permission nothing is counted and false is returned.
     */
    public static boolean shouldShowRationale(String key, Activity activity, String[] permissions, int[] grantResults) {
        boolean shouldShow = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && 
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                if (rationaleCounts.containsKey(key)) {
                    Map<String, Integer> permissionCounts = rationaleCounts.get(key);
                    if (permissionCounts != null && permissionCounts.containsKey(permissions[i])) {
                        int count = permissionCounts.get(permissions[i]);
                        permissionCounts.put(permissions[i], count + 1);
                        if (permissionCounts.get(permissions[i]) < 2) {
                            shouldShow = true;
                        }
                    } else {
                        // A key whose map lacks this permission adds it with a count of 1, which
                        // keeps the counts of its other permissions.
                        if (permissionCounts == null) {
                            permissionCounts = new HashMap<>();
                            rationaleCounts.put(key, permissionCounts);
                        }
                        permissionCounts.put(permissions[i], 1);
                        shouldShow = true;
                    }
                } else {
                    Map<String, Integer> permissionCounts = new HashMap<>();
                    permissionCounts.put(permissions[i], 1);
                    rationaleCounts.put(key, permissionCounts);
                    shouldShow = true;
                }
                break;
            }
        }
        return shouldShow;
    }

    /**
     * Finishes the activity unless there is a denial and all three texts are present; in that case
     * it shows a dialog that finishes the activity on any button.
     */
    public static void handlePermissionDenial(String key, Activity activity, String[] permissions, int[] grantResults, String deniedMessage, String dialogTitle, String rationaleMessage) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        boolean allGranted = false;
        if (permissions.length == 1) {
            allGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        } else {
            allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted || TextUtils.isEmpty(deniedMessage) || TextUtils.isEmpty(dialogTitle) || TextUtils.isEmpty(rationaleMessage)) {
            activity.finish();
        } else {
            boolean hasPermanentDenial = hasPermanentlyDenied(activity, permissions, grantResults);
            // shouldShowRationale raises the count here even when a permanent denial decides the
            // message; dialogTitle fills the settingsMessage slot of the dialog.
            boolean shouldShow = shouldShowRationale(key, activity, permissions, grantResults);
            showPermissionDialogWithMessages(activity, hasPermanentDenial, shouldShow, deniedMessage, dialogTitle, rationaleMessage, true);
        }
    }

    /**
     * Dispatches to the callback like onPermissionsResultWithMessage. Then, on a denial with all
     * three texts set, it shows a dialog that leaves the activity open: deniedMessage when a
     * rationale is earned, deniedMessage2 otherwise, and permanentDenyMessage for a permanent
     * denial.
     */
    public static void dispatchPermissionResult(String key, Activity activity, int requestCode, String[] permissions, int[] grantResults, String deniedMessage, String deniedMessage2, String permanentDenyMessage) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        if (callback != null) {
            boolean allGranted = true;
            if (permissions.length == 1) {
                allGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                callback.onSingleResult(allGranted, permissions[0]);
            } else {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        callback.onMultipleResults(false, permissions, grantResults);
                        break;
                    }
                }
                if (allGranted) {
                    callback.onMultipleResults(true, permissions, grantResults);
                }
            }
            if (!allGranted && !TextUtils.isEmpty(deniedMessage2) && !TextUtils.isEmpty(permanentDenyMessage) && !TextUtils.isEmpty(deniedMessage)) {
                boolean hasPermanentDenial = hasPermanentlyDenied(activity, permissions, grantResults);
                boolean shouldShow = shouldShowRationale(key, activity, permissions, grantResults);
                showPermissionDialogWithMessages(activity, hasPermanentDenial, shouldShow, deniedMessage, deniedMessage2, permanentDenyMessage, false);
            }
            // The entry is removed only when a callback was found, after any dialog is shown.
            pendingCallbacks.remove(requestCode);
        }
    }
}
