package com.bytedance.ttgame.gamelive.player.base.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The windows of the live player follow the game activity's lifecycle through one shared fragment. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleFrameLayoutTest {
    static class Window extends LifecycleFrameLayout {
        int destroyed;

        Window(Activity activity) {
            super(activity);
        }

        @Override
        public void onDestroyed() {
            destroyed++;
        }
    }

    @Test
    public void aWindowShownAsAnotherLeavesLivesOnUntilTheActivityEnds() {
        var game = Robolectric.buildActivity(Activity.class).setup();
        ViewGroup screen = game.get().findViewById(android.R.id.content);
        Window floating = new Window(game.get());
        screen.addView(floating);
        shadowOf(Looper.getMainLooper()).idle();
        // The floating player leaves and the detail dialog comes in the same turn.
        Window detail = new Window(game.get());
        screen.removeView(floating);
        screen.addView(detail);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, detail.destroyed);
        game.pause().stop().destroy();
        assertEquals(1, detail.destroyed);
    }

    @Test
    public void windowsShownInOneTurnShareTheFragmentAndALeftOneHearsNoMore() {
        var game = Robolectric.buildActivity(Activity.class).setup();
        ViewGroup screen = game.get().findViewById(android.R.id.content);
        Window floating = new Window(game.get());
        Window detail = new Window(game.get());
        screen.addView(floating);
        screen.addView(detail);
        shadowOf(Looper.getMainLooper()).idle();
        screen.removeView(floating);
        game.pause().stop().destroy();
        assertEquals(0, floating.destroyed);
        assertEquals(1, detail.destroyed);
    }
}
