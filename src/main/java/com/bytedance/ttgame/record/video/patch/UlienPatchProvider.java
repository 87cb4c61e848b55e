/*
 * Holds and serves no data; every query and update method is inert. Its onCreate passes the
 * application context to UlienPatch.init, so the patch is attempted as the process starts without
 * any call from app code, and the returned code is logged.
 */
package com.bytedance.ttgame.record.video.patch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class UlienPatchProvider extends ContentProvider {

    private static final String TAG = "GameREC::UlienPatch";

    @Override
    public boolean onCreate() {
        // Without a context the patch is skipped, but true is still returned.
        if (getContext() == null || getContext().getApplicationContext() == null) {
            Log.e(TAG, "UlienVideoFileProvider get null Context:" + getContext());
            return true;
        }
        hook(getContext().getApplicationContext());
        return true;
    }

    private void hook(Context context) {
        // Because UlienPatch.init guards itself, another caller in the same process gets this same
        // status rather than a second attempt. For example, -104 means the library failed to load.
        int result = UlienPatch.init(context);
        Log.d(TAG, "Provider: init result=" + result);
    }

    /**
     * Returns null or 0 whatever it is asked.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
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
}
