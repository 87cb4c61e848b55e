package com.privotix.unityplugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.onevcat.uniwebview.UniWebViewDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Danmaku over a web view dialog, as the C# side drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarrageManagerTest {

    private static int redPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight() / 2; y += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    red++;
                }
            }
        }
        return red;
    }

    @Test
    public void addedBarrageIsDrawnScrollingOverTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UniWebViewDialog dialog = new UniWebViewDialog(activity, "event");
        dialog.show();
        BarrageManager.Init("Barrage", "{}");
        long id = BarrageManager.CreateBarrageView("{\"uniWebViewName\":\"event\",\"maxLines\":\"3\"}");
        assertTrue(id > 0);
        shadowOf(Looper.getMainLooper()).idle();

        BarrageManager.AddBarrage(id, "{\"text\":\"Savage!\",\"textColor\":\"0xFFFF0000\",\"textSize\":\"30\"}");
        View page = dialog.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        int early = redPixels(page);
        assertTrue("drawn: " + early, early > 20);

        BarrageManager.PauseBarrageView(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(redPixels(page) == early);
        BarrageManager.ResumeBarrageView(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue("gone after its duration", redPixels(page) == 0);
        BarrageManager.DestroyBarrageView(id);
    }
}
