package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A screenshot saved to MediaStore reaches the game's screenshot callback. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotListenerTest {

    @Test
    public void newScreenshotInMediaStoreCallsTheScreenshotCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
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
