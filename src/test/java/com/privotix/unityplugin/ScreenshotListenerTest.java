package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A screenshot saved to MediaStore reaches the game's screenshot callback. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotListenerTest {

    /** The device's media store, images only: rows in memory, with change notices. */
    public static class ImagesProvider extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[] {ImageColumns._ID,
                    ImageColumns.DISPLAY_NAME, ImageColumns.RELATIVE_PATH, ImageColumns.DATE_ADDED, ImageColumns.DATE_TAKEN};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = rows.size() - 1; i >= 0; i--) {
                long added = rows.get(i).getAsLong(ImageColumns.DATE_ADDED);
                if (added < Long.parseLong(args[0]) || added > Long.parseLong(args[1])) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = columns[c].equals(ImageColumns._ID) ? i + 1 : rows.get(i).get(columns[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void newScreenshotInMediaStoreCallsTheScreenshotCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ImagesProvider.class, "media");
        CountDownLatch notified = new CountDownLatch(1);
        AtomicReference<String> path = new AtomicReference<>();
        ScreenshotListener listener = ScreenshotListener.getInstance();
        listener.setCopyFilePath(app.getCacheDir() + "/shot.jpg");
        listener.startListen(app, message -> { }, filePath -> {
            path.set(filePath);
            notified.countDown();
        });

        long now = System.currentTimeMillis();
        ContentValues image = new ContentValues();
        image.put(ImageColumns.DISPLAY_NAME, "Screenshot_20261217_071500.png");
        image.put(ImageColumns.RELATIVE_PATH, "Pictures/Screenshots/");
        image.put(ImageColumns.DATE_ADDED, now / 1000);
        image.put(ImageColumns.DATE_TAKEN, now);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);

        for (int i = 0; i < 100 && notified.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            notified.await(20, TimeUnit.MILLISECONDS);
        }
        listener.stopListen();
        assertEquals("please_use_unity_screenshot", path.get());
        assertEquals("please_use_unity_screenshot", listener.getFilePath());
    }
}
