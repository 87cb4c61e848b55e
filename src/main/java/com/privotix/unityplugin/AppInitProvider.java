/*
 * Runs AppInfo.Init with false when the app's process creates this content provider. No data is
 * served: query, getType and insert return null, and update and delete return 0.
 */
package com.privotix.unityplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class AppInitProvider extends ContentProvider {
    private static final String TAG = "AppInitProvider";

    /**
     * Returns true even when Init fails, because initSDKReporter catches and logs the error, so
     * provider creation never fails because of it.
     */
    @Override
    public boolean onCreate() {
        initSDKReporter();
        return true;
    }

    private void initSDKReporter() {
        try {
            AppInfo.Init(getContext(), false);
        } catch (Throwable e) {
            Log.e(TAG, "initSDKReporter, SDKCommonReport.Init, Throwable: " + e.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }
}
