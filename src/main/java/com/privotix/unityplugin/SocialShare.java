package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The system share sheet behind SocialShareManager: builds the ACTION_SEND intent for text, one
 * image, several images or a video. With a target package it goes straight to that app,
 * otherwise through the chooser. Files go out as content URIs of the app's ".fileprovider".
 */
public class SocialShare
{
    private static final String TAG = "SocialShare";
    private static boolean mDebug = false;
    private static SocialShare mInstance = null;

    private final Context mContext;

    private SocialShare(Context context)
    {
        mContext = context;
    }

    public static synchronized SocialShare getInstance(Context context)
    {
        if (null == mInstance)
        {
            mInstance = new SocialShare(context);
        }
        return mInstance;
    }

    public static void SetDebug(boolean flag)
    {
        mDebug = flag;
    }

    public void shareText(String title, String content, String targetPkg)
    {
        Intent intent = newShareIntent("text/plain", title, content);
        start(intent, title, targetPkg, Utile.REQUEST_SOCIAL_SHARE_TEXT);
    }

    public void shareSingleImage(String title, String content, String targetPkg, String imagePath)
    {
        Intent intent = newShareIntent("image/*", title, content);
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(imagePath));
        start(intent, title, targetPkg, Utile.REQUEST_SOCIAL_SHARE_IMAGE);
    }

    public void shareMultipleImage(String title, String content, String targetPkg, List<String> imagePaths)
    {
        if (null == imagePaths || imagePaths.isEmpty())
        {
            if (mDebug)
            {
                Log.e(TAG, "shareMultipleImage, no image paths");
            }
            return;
        }
        Intent intent = newShareIntent("image/*", title, content);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : imagePaths)
        {
            uris.add(uriOf(path));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        start(intent, title, targetPkg, Utile.REQUEST_SOCIAL_SHARE_IMAGES);
    }

    public void shareVideo(String title, String content, String targetPkg, String videoPath)
    {
        Intent intent = newShareIntent("video/*", title, content);
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(videoPath));
        start(intent, title, targetPkg, Utile.REQUEST_SOCIAL_SHARE_VIDEO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mDebug)
        {
            Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        }
    }

    private Intent newShareIntent(String type, String title, String content)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (!TextUtils.isEmpty(title))
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (!TextUtils.isEmpty(content))
        {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private Uri uriOf(String path)
    {
        return Utile.UriFromFile((Activity) mContext, path);
    }

    private void start(Intent intent, String title, String targetPkg, int requestCode)
    {
        try
        {
            Intent target = intent;
            if (!TextUtils.isEmpty(targetPkg))
            {
                intent.setPackage(targetPkg);
            }
            else
            {
                target = Intent.createChooser(intent, null == title ? "" : title);
            }
            if (mDebug)
            {
                Log.d(TAG, "start, requestCode: " + requestCode + ", intent: " + intent + ", extras: " + intent.getExtras());
            }
            ((Activity) mContext).startActivityForResult(target, requestCode);
        }
        catch (Throwable e)
        {
            if (mDebug)
            {
                Log.e(TAG, "start, error: " + e.toString());
            }
        }
    }
}
