package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A live-wallpaper video made from the game's frame images, in slices joined into one MP4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    @Test
    public void framesBecomeOneVideoWithEveryFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File frames = new File(app.getCacheDir(), "frames");
        frames.mkdirs();
        int[] colors = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(frames, String.format("f%05d.png", i + 1)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Robolectric's native graphics must meet its first decode on this thread: on a worker
        // thread it cannot find its Java classes and aborts the VM.
        BitmapFactory.decodeFile(new File(frames, "f00001.png").getPath());
        String params = "{\"FPS\":\"4\",\"width\":\"64\",\"height\":\"64\",\"fileType\":\"png\",\"frameCount\":\"4\","
                + "\"folderPath\":\"" + frames + "\",\"fileNamePrefix\":\"f\",\"threadCount\":\"2\","
                + "\"useCache\":\"false\",\"cacheIdentifier\":\"t\"}";
        assertEquals("true ", createLiveWallpaper(app, params));
        File video = Wallpaper.getInstance().getWallpaperVideoFile(app);
        Movie movie = MovieCreator.build(video.getPath());
        assertEquals(4, movie.getTracks().get(0).getSamples().size());
    }

    @Test
    public void fewerFramesThanSlicesStillMakeTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File frames = new File(app.getCacheDir(), "few");
        frames.mkdirs();
        for (int i = 1; i <= 2; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(frames, String.format("f%05d.png", i)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        BitmapFactory.decodeFile(new File(frames, "f00001.png").getPath());
        // No threadCount: the default of 4 slices meets 2 frames.
        String params = "{\"FPS\":\"4\",\"width\":\"64\",\"height\":\"64\",\"fileType\":\"png\",\"frameCount\":\"2\","
                + "\"folderPath\":\"" + frames + "\",\"fileNamePrefix\":\"f\"}";
        assertEquals("true ", createLiveWallpaper(app, params));
        Movie movie = MovieCreator.build(Wallpaper.getInstance().getWallpaperVideoFile(app).getPath());
        assertEquals(2, movie.getTracks().get(0).getSamples().size());
    }

    /** Runs the wallpaper maker and answers its result as "succeeded error". */
    private static String createLiveWallpaper(Application app, String params) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        Wallpaper.getInstance().createLiveWallpaper(app, params, progress -> { }, (succeeded, error) -> {
            result.set(succeeded + " " + error);
            done.countDown();
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result.get();
    }
}
