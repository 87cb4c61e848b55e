// Stand-in for the phone's media store (authority media), which Robolectric does not have, as far
// as images go: content://media/<volume>/images/media holds the volume's images in one SQLite
// table with MediaStore's image columns; "<that>/<id>" addresses one image. An insert fills what
// the phone's store fills itself (the file path, the time added) and notifies the new row's
// observers. The runner and the tests install it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, " + String.join(", ",
                ImageColumns.DATA, ImageColumns.RELATIVE_PATH, ImageColumns.DISPLAY_NAME, ImageColumns.MIME_TYPE)
                + ", " + String.join(" INTEGER, ", ImageColumns.WIDTH, ImageColumns.HEIGHT, ImageColumns.DATE_ADDED,
                ImageColumns.DATE_TAKEN) + " INTEGER)");
        return true;
    }

    /** The rows a URI names: its volume's images, or the one image of that id. */
    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !path.get(1).equals("images")) {
            throw new IllegalArgumentException("not an images URI: " + uri);
        }
        String rows = "volume = " + android.database.DatabaseUtils.sqlEscapeString(path.get(0))
                + (path.size() > 3 ? " AND _id = " + ContentUris.parseId(uri) : "");
        return selection == null ? rows : "(" + selection + ") AND " + rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("images", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        if (!row.containsKey(ImageColumns.DATE_ADDED)) {
            row.put(ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        if (!row.containsKey(ImageColumns.DATA) && row.containsKey(ImageColumns.DISPLAY_NAME)) {
            String folder = row.getAsString(ImageColumns.RELATIVE_PATH);
            row.put(ImageColumns.DATA, new File(new File(Environment.getExternalStorageDirectory(), folder == null
                    ? Environment.DIRECTORY_PICTURES : folder), row.getAsString(ImageColumns.DISPLAY_NAME)).getPath());
        }
        Uri image = ContentUris.withAppendedId(uri, db.insert("images", null, row));
        getContext().getContentResolver().notifyChange(image, null);
        return image;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 3 ? "image/*" : "vnd.android.cursor.dir/image";
    }
}
