package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** A C# proxy wrapped so that its calls run on the handler's thread, or at once without one. */
@RunWith(RobolectricTestRunner.class)
public class MobaThreadDispatcherTest {
    @Test
    public void callsArePostedToTheHandlerOrMadeDirectly() {
        AtomicInteger runs = new AtomicInteger();
        Runnable target = runs::incrementAndGet;

        Runnable posted = (Runnable) MobaThreadDispatcher.NewProxyInstance(
                Runnable.class, new Handler(Looper.getMainLooper()), target);
        posted.run();
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());

        ((Runnable) MobaThreadDispatcher.NewProxyInstance(Runnable.class, null, target)).run();
        assertEquals(2, runs.get());
    }
}
