/*
 * Holds and serves no data: query, getType and insert return null, and delete and update return 0.
 * Its only work is in onCreate, which the system runs as it starts the app process. There it
 * passes the application context to AudioHook.init and logs the returned result.
 */
package com.bytedance.ttgame.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.ttgame.audio.AudioHook;
import com.bytedance.ttgame.audio.AudioLogger;

public class AudioFileProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // When no context is available the hook is skipped, but true is still returned, so both
        // paths report a successful create.
        if (getContext() == null || getContext().getApplicationContext() == null) {
            AudioLogger.e("AudioFileProvider get null Context:" + getContext());
            return true;
        }
        hook(getContext().getApplicationContext());
        return true;
    }

    private void hook(Context context) {
        AudioLogger.d("AudioFileProvider");
        // The init result is only logged; nothing here acts on it.
        AudioLogger.d("AudioFileProvider: init result=" + AudioHook.init(context));
    }

    /**
     * All data operations are inert regardless of the uri or arguments.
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
