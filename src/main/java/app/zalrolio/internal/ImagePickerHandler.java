/*
 * Runs a one-shot image request for a React Native caller. launchCamera or launchGallery starts a
 * system activity, and the host must pass the result to onActivityResult. That method answers the
 * stored Callback at most once, with either an error or a success map of path, width, height and
 * mimetype. On Android Q and later the camera writes into a new MediaStore row (photoUri only). On
 * older releases it writes into a file under the app's external Pictures/temp directory, exposed
 * through a FileProvider or file Uri (photoFile plus photoUri). The callback is cleared after each
 * invoke, so one instance serves one request, and later results are ignored.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNManager;
import com.facebook.react.bridge.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImagePickerHandler {
    /**
     * Request codes handed to startActivityForResult; onActivityResult compares requestCode
     * against them, so launches should use these values.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 10091;
    public static final int REQUEST_PICK_IMAGE = 10092;

    private Callback callback = null;
    /**
     * Set only by pre-Q camera launches. When it is non-null, readImageInfo decodes from its
     * absolute path instead of from a content stream.
     */
    private File photoFile = null;
    /**
     * Output target of the pending capture: a MediaStore row on Q and later, otherwise a
     * FileProvider or file Uri for photoFile.
     */
    private Uri photoUri = null;

    public ImagePickerHandler(Callback callback){
        this.callback = callback;
    }

    /**
     * RESULT_CANCELED sends an error response. Any other result code, not only RESULT_OK, is
     * treated as a finished request and read.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        switch (resultCode){
            case Activity.RESULT_CANCELED:{
                // A null photoFile with a set photoUri marks the MediaStore path. The row inserted
                // by createMediaStoreUri is deleted so a cancelled capture leaves no empty image
                // entry.
                if(requestCode == REQUEST_IMAGE_CAPTURE && photoFile == null && photoUri != null) {
                    activity.getContentResolver().delete(photoUri, null, null);
                    photoUri = null;
                }
                if(callback != null) {
                    callback.invoke(RNUtil.getErrorRsp());
                    callback = null;
                }
                break;
            }
            default:{
                if(callback == null) {
                    return;
                }

                HashMap<String, Object> result = null;
                // The captured image is at photoUri. photoPath is passed only on the pre-Q file
                // path, which makes readImageInfo decode the file and report its absolute path.
                if(requestCode == REQUEST_IMAGE_CAPTURE){
                    String photoPath = null;
                    if (null != photoFile) {
                        photoPath = photoFile.getAbsolutePath();
                    }
                    result = readImageInfo(activity, photoUri, photoPath);
                }else if(requestCode == REQUEST_PICK_IMAGE){
                    // A pick result without a Uri is answered with an error here. result stays
                    // null, so the success branch below is skipped.
                    Uri uri = data.getData();
                    if(uri != null) {
                        result = readImageInfo(activity, uri, null);
                    } else {
                        this.callback.invoke(RNUtil.getErrorRsp());
                        this.callback = null;
                    }
                }
                // readImageInfo returns null only after it has already sent an error and cleared
                // the callback, so both checks keep the callback from being invoked twice.
                if(result != null && callback != null) {
                    callback.invoke(RNUtil.getSuccessRsp(result));
                    callback = null;
                }
            }
        }
    }

    /**
     * Reads only the image bounds, because inJustDecodeBounds is set. With no file path, it
     * decodes from a content stream of imageUri and reports the Uri string as path. With a file
     * path and a non-null imageUri, it decodes the file and reports the path; with a null imageUri
     * it returns an empty map. If the decoder cannot read the image, width and height come back as
     * -1 and mimetype as null.
     */
    private HashMap readImageInfo(Activity activity, Uri imageUri, String mImageUrl){
        HashMap<String, Object> result = new HashMap<>();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;
            if (TextUtils.isEmpty(mImageUrl)) {
                InputStream sourceInputStream = activity.getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(sourceInputStream, null, options);
                sourceInputStream.close();
            } else {
                if (imageUri == null) {
                    return result;
                }
                BitmapFactory.decodeFile(mImageUrl, options);
            }

            final int height = options.outHeight;
            final int width = options.outWidth;
            String imgMimeType = options.outMimeType;

            if (TextUtils.isEmpty(mImageUrl)) {
                result.put("path", imageUri.toString());
            } else if (imageUri != null) {
                result.put("path", mImageUrl);
            }

            result.put("height", height);
            result.put("width", width);
            result.put("mimetype", imgMimeType);

            return result;
        } catch (FileNotFoundException e) {
            callback.invoke(RNUtil.getErrorRsp());
            callback = null;
            return null;
        } catch (IOException e) {
            callback.invoke(RNUtil.getErrorRsp());
            callback = null;
            return null;
        }

    }

    /**
     * Returns false only when no app can handle ACTION_IMAGE_CAPTURE. It returns true even when no
     * output Uri could be created; in that case nothing is launched. reuseTempFile selects the
     * fixed file name instead of a timestamped one.
     */
    public boolean launchCamera(final Activity activity, int requestCode, boolean reuseTempFile) {
        // 1 新建一个 Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 2 Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            // 3 Create the File where the photo should go
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createMediaStoreUri(activity);
            } else {
                // 4 Create a file to hold the image
                photoFile = createImageFile(activity, !reuseTempFile);

                // 5 Create a URI to that file with the FileProvider
                if (photoFile != null) {
                    // From Android N, file Uris cannot be handed to another app, so a content Uri
                    // is built. Its authority must match a FileProvider declared in the manifest:
                    // "<package>.rn.brnprovider" when a package name is configured, otherwise a
                    // name built from the app id.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String appId = BRNManager.newInstance().getAppID();
                        String packageName = BRNManager.newInstance().getDefinedPackageName();
                        if (TextUtils.isEmpty(packageName)) {
                            photoUri = FileProvider.getUriForFile(activity, "com.bytedance.rn.brnprovider_" + appId, photoFile);
                        } else {
                            photoUri = FileProvider.getUriForFile(activity, packageName + ".rn.brnprovider", photoFile);
                        }
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }
            System.out.println("photoUri = " + photoUri);
            // 6 if success to create the photo Uri
            if (photoUri != null) {
                // grant permission
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    PackageManager pm = activity.getPackageManager();
                    List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, photoUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                // 7 Add the URI to the intent
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                // 8 Open up the Camera
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, requestCode);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a MediaStore image row named after the current time in milliseconds, with a fixed
     * relative folder under Pictures and a JPEG mime type. Returns its Uri, or null if the insert
     * fails.
     */
    private Uri createMediaStoreUri(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "" + System.currentTimeMillis());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/preventpro");
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Builds a timestamped .jpg path under <external Pictures>/Pictures/temp, creating the
     * directories if needed. Returns null when that storage is not mounted. The file itself is not
     * created.
     */
    private File createTempFile(Activity activity) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = timeStamp + ".jpg";
        File storageDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Pictures" + File.separator + "temp");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir, fileName);
        String state = EnvironmentCompat.getStorageState(image);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        return image;
    }

    /**
     * Returns a path in <external Pictures>/temp: the fixed TEMP_Picture.jpg when
     * generateImageName is false, otherwise a name in the pattern yyyyMMdd_HHmmss.jpg, so two
     * captures in the same second share a name. An existing file at that path is deleted so the
     * camera writes a fresh image; the new file is not created here.
     */
    private File createImageFile(Activity activity, boolean generateImageName) {
        File storeDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storeDirectory.exists()) {
            storeDirectory.mkdir();
        }
        File storageDir = new File(storeDirectory, "temp");
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File image = null;
        if (!generateImageName) {
            image = new File(storageDir, "TEMP_Picture.jpg");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = timeStamp + ".jpg";
            image = new File(storageDir, fileName);
        }

        if (image != null && image.exists()) {
            image.delete();
        }
        return image;
    }

    /**
     * Opens a chooser for a single openable image through ACTION_GET_CONTENT. The picked Uri comes
     * back in the Intent data passed to onActivityResult.
     */
    public void launchGallery(Activity activity, int requestCode){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Pick an image"), requestCode);
    }
}
