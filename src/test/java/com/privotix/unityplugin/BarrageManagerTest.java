package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.onevcat.uniwebview.UniWebViewDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private UniWebViewDialog dialog;

    /** The game's web view dialog "event", and a barrage view over it made with the arguments. */
    private long barrageOverTheDialog(String args) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        dialog = new UniWebViewDialog(activity, "event");
        dialog.show();
        BarrageManager.Init("Barrage", "{}");
        long id = BarrageManager.CreateBarrageView(args);
        assertTrue(id > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    @Test
    public void addedBarrageIsDrawnScrollingOverTheDialog() {
        long id = barrageOverTheDialog("{\"uniWebViewName\":\"event\",\"maxLines\":\"3\"}");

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

    @Test
    public void aTappedCommentOpensItsPopupAndCopyPutsItsTextOnTheClipboard() {
        UnityPlayer.sentMessages.clear();
        long id = barrageOverTheDialog("{\"uniWebViewName\":\"event\",\"barrageClicked\":\"true\"}");
        BarrageManager.AddBarrage(id, "{\"text\":\"Savage!\",\"textSize\":\"30\",\"durationMiliseconds\":\"3000\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // Half way through its time the comment crosses the middle of the first line, in the frame
        // the user sees (Robolectric draws none by itself).
        View page = dialog.getWindow().getDecorView();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, page.getWidth() / 2, 20, 0));
        }
        assertTrue(UnityPlayer.sentMessages.toString(),
                UnityPlayer.sentMessages.stream().anyMatch(m -> m.contains("OnBarrageClicked")));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(com.weltara.sdk.danmaku.R.id.imageButtonCopy).performClick();
        ClipboardManager clipboard = dialog.getContext().getSystemService(ClipboardManager.class);
        assertEquals("Savage!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        BarrageManager.DestroyBarrageView(id);
    }
}
