/*
 * Connects WebView file requests to the system content picker. A caller hands over a single-Uri or
 * Uri-array ValueCallback, the presenter stores it, asks PermissionHelper for
 * READ_EXTERNAL_STORAGE, and starts an ACTION_GET_CONTENT activity; the host activity must forward
 * its result to dispatchActivityResult, which delivers it to the stored callback and clears that
 * field. Image picks use request codes 1 and 2 and are answered by handleChooseResult, while video
 * picks use REQUEST_CODE_VIDEO and are answered by onActivityResult. One callback of each kind is
 * held at a time.
 */
package gsdk.impl.webview.isolate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;

import com.bytedance.ttgame.module.webview.api.WebViewService;

public class FileChooserPresenter implements FileChooserHandler {
        private static final String TAG = "H5ChooseFilePresenter";
        // 上传文件回调，单个Uri
        private ValueCallback<Uri> singleFileCallback;
        // 上传文件回调，Uri数组
        private ValueCallback<Uri[]> multiFileCallback;

        private Activity activity;
        public final static int REQUEST_CODE_FILE = 1; // 单文件选择请求码
        public final static int REQUEST_CODE_MULTI = 2; // 多文件选择请求码
        /**
         * 1 × 120 = 120, distinct from 1 and 2, which is how dispatchActivityResult tells video
         * results apart.
         */
        public final static int REQUEST_CODE_VIDEO = REQUEST_CODE_FILE * 120; // 视频选择请求码

        public FileChooserPresenter(Activity context) {
            this.activity = context;
        }

        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> callback, String acceptType, String captureType) {
            WebViewService.Companion.getInstance().webviewLogPrint(TAG,
                    "onShowFileChooser sdk_int:" + Build.VERSION.SDK_INT, 1);
            // A pending array callback is answered with null before being replaced, so the earlier
            // request is completed rather than dropped.
            if (multiFileCallback != null) {
                multiFileCallback.onReceiveValue(null);
            }
            multiFileCallback = callback;
            // The literal 2 equals REQUEST_CODE_MULTI, so handleChooseResult answers this pick
            // through multiFileCallback.
            launchPicker(2);
        }

        @Override
        public void openFileChooserLegacy(ValueCallback<Uri> valueCallback, String acceptType, String captureType) {
            // Unlike the array case, a second single request while one is pending is ignored, and
            // this class never invokes the new callback.
            if (singleFileCallback != null) {
                return;
            }
            singleFileCallback = valueCallback;
            launchPicker(FileChooserPresenter.REQUEST_CODE_FILE);
        }

        @Override
        public void openMultiFileChooser(ValueCallback<Uri[]> valueCallback) {
            if (multiFileCallback != null) {
                multiFileCallback.onReceiveValue(null);
            }
            multiFileCallback = valueCallback;
            // Array video requests go through the permission check to the video picker with
            // request code 120.
            checkStoragePermission();
        }

        @Override
        public void openSingleFileChooser(ValueCallback<Uri> uploadMsg) {
            if (singleFileCallback != null) {
                return;
            }
            singleFileCallback = uploadMsg;
            checkStoragePermission();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // requestCode is not inspected here; when both callbacks are set the array one is
            // answered and the single one stays pending.
            if (singleFileCallback == null && multiFileCallback == null) {
                return;
            }
            // A Uri is taken only when the result is RESULT_OK and data is non-null; otherwise
            // result stays null and the failure branches below run.
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            ValueCallback<Uri[]> multi = this.multiFileCallback;
            if (multi != null) {
                if (resultCode == Activity.RESULT_OK && result != null) {
                    multi.onReceiveValue(new Uri[] { result });
                    this.multiFileCallback = null;
                } else {
                    // A cancelled or empty pick yields an empty array rather than null, e.g.
                    // RESULT_CANCELED with an array callback pending delivers new Uri[] {}.
                    multi.onReceiveValue(new Uri[] {});
                    this.multiFileCallback = null;
                }
            } else if (singleFileCallback != null) {
                if (resultCode == Activity.RESULT_OK && result != null) {
                    singleFileCallback.onReceiveValue(result);
                    this.singleFileCallback = null;
                } else {
                    // The single callback gets Uri.EMPTY on failure, not null.
                    singleFileCallback.onReceiveValue(Uri.EMPTY);
                    this.singleFileCallback = null;
                }
            }
        }

        /**
         * 启动系统图片选择器
         * @param requestCode 请求码
         */
        private void launchPicker(final int requestCode) {
                PermissionHelper.requestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE",
                    new PermissionHelper.PermissionCallbackAdapter() {

                        @Override
                        public void onSingleResult(boolean shouldContinue, String permission) {
                            super.onSingleResult(shouldContinue, permission);
                            if (shouldContinue) {
                                //文件权限授权通过
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                activity.startActivityForResult(intent,requestCode);
                            } else {
                                if (multiFileCallback != null) {
                                    multiFileCallback.onReceiveValue(null);
                                    multiFileCallback = null;
                                } else if (singleFileCallback != null) {
                                    singleFileCallback.onReceiveValue(null);
                                    singleFileCallback = null;
                                }
                            }
                        }
                    }
                );
        }

    /**
     * Same permission request as launchPicker, but approval opens the video picker and denial goes
     * to cancelPendingCallbacks.
     */
    private void checkStoragePermission() {
        PermissionHelper.requestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE",
            new PermissionHelper.PermissionCallbackAdapter() {

                @Override
                public void onSingleResult(boolean shouldContinue, String permission) {
                    super.onSingleResult(shouldContinue, permission);
                    if (shouldContinue) {
                        //文件权限授权通过
                        launchVideoPicker();
                    } else {
                        cancelPendingCallbacks();
                    }
                }

            });
    }

    private void launchVideoPicker() {
        Intent chooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooseIntent.setType("video/*");
        activity.startActivityForResult(chooseIntent, REQUEST_CODE_VIDEO);
    }

    /**
     * Cancels at most one callback per call: if an array callback is pending it returns after
     * answering it, leaving any single callback in place.
     */
    private void cancelPendingCallbacks() {
        ValueCallback<Uri[]> multiCallback = multiFileCallback;
        if (multiCallback != null) {
            multiCallback.onReceiveValue(null);
            multiFileCallback = null;
            return;
        }
        ValueCallback<Uri> singleCallback = singleFileCallback;
        if (singleCallback != null) {
            singleCallback.onReceiveValue(null);
            singleFileCallback = null;
        }
    }

        @Override
        public void handleChooseResult(int requestCode, int resultCode, Intent intent) {
            // Code 1 answers the single callback with the returned Uri or null; code 2 answers the
            // array callback. Any other code does nothing: after a code 1 result the check below
            // returns because 1 != 2.
            if (requestCode == REQUEST_CODE_FILE) {
                if (singleFileCallback == null) {
                    return;
                }
                Uri uri = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    uri = intent.getData();
                }
                singleFileCallback.onReceiveValue(uri);
                singleFileCallback = null;
            }
            if (requestCode != REQUEST_CODE_MULTI) {
                return;
            }
            if (multiFileCallback == null) {
                return;
            }
            // The array holds one Uri parsed from getDataString; on cancel, null data or a missing
            // data string, null is delivered instead of an empty array.
            Uri[] uris = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    uris = new Uri[] { Uri.parse(dataString) };
                }
            }
            // Logs the first picked Uri, or "null" when nothing came back.
            WebViewService.Companion.getInstance().webviewLogPrint(TAG,"handleChooseResult："+(uris==null?"null":uris[0]),1);
            multiFileCallback.onReceiveValue(uris);
            multiFileCallback = null;

        }

        @Override
        public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
            WebViewService.Companion.getInstance().webviewLogPrint(TAG,
                    "dispatchActivityResult：rqsc:" + requestCode + "  rltc:" + resultCode + " data:" + data, 1);
            // Only request code 120 goes to onActivityResult; every other code, including ones
            // this class never issued, goes to handleChooseResult, which ignores codes other than
            // 1 and 2.
            if (requestCode == FileChooserPresenter.REQUEST_CODE_VIDEO) {
                onActivityResult(requestCode, resultCode, data);
            } else {
                handleChooseResult(requestCode, resultCode, data);
            }
        }

}
