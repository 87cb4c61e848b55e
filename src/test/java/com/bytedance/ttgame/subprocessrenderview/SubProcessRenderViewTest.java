package com.bytedance.ttgame.subprocessrenderview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bytedance.ttgame.subprocessrenderview.internal.MessageSender;
import com.bytedance.ttgame.subprocessrenderview.internal.SubprocessViewRenderer;
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderProxy;
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderService;
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity;
import com.mobile.legends.host.ShadowLocalServerSocket;
import com.mobile.legends.host.ShadowLocalSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The game-side view of a view drawn by the render process: a test host (the role the game-live
 * player plays in the app) shows a SubProcessRenderView, the proxy activity and the render service
 * draw a red view into the host's surface, and touches and messages cross between the two over the
 * service and the local socket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowLocalSocket.class, ShadowLocalServerSocket.class})
public class SubProcessRenderViewTest {
    /** The host's view, drawn in the render process: red, and it reports each touch back. */
    public static class RedController implements RenderController<View> {
        static final List<String> touches = new ArrayList<>();
        /** The view's size at each frame drawn. */
        static final List<String> frames = new ArrayList<>();
        private MessageSender sender;

        @Override
        public View createView(Context c, FrameLayout parent, Bundle args, float hostDensity) {
            View view = new View(c) {
                @Override
                protected void onDraw(Canvas canvas) {
                    frames.add(getWidth() + "x" + getHeight());
                }
            };
            view.setBackgroundColor(Color.RED);
            view.setOnTouchListener((v, event) -> {
                touches.add((int) event.getX() + "," + (int) event.getY());
                try {
                    sender.send(new JSONObject().put("touched", (int) event.getX()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return true;
            });
            return view;
        }

        @Override
        public void bindView(Context context, View view) {
        }

        @Override
        public void bindView(Context context, View view, JSONObject env) {
        }

        @Override
        public void setCallback(MessageSender sender) {
            this.sender = sender;
        }

        @Override
        public void destroyView(Context context, View view) {
        }
    }

    /**
     * A page as the live player's: its input lies under the root and binds its connection, as
     * PlayerWebView does.
     */
    public static class InputController extends RedController {
        static EditText input;

        @Override
        public View createView(Context c, FrameLayout parent, Bundle args, float hostDensity) {
            FrameLayout root = new FrameLayout(c);
            input = new EditText(c) {
                @Override
                public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                    InputConnection connection = super.onCreateInputConnection(outAttrs);
                    ImeBridge.INSTANCE.attachInputConnection(this, connection);
                    return connection;
                }
            };
            root.addView(input);
            return root;
        }
    }

    private Activity host;
    private SubProcessRenderView view;
    private ActivityController<ProxyRenderActivity> render;
    private final List<JSONObject> requests = new ArrayList<>();

    @Before
    public void startRender() throws Exception {
        // The render view's process-wide state outlives a test: each starts without an earlier one's.
        Field instance = ViewRenderProxy.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Field map : new Field[]{ViewRenderProxy.class.getDeclaredField("sCallbacks"),
                ProxyRenderActivity.class.getDeclaredField("renderActivityMap"),
                SubprocessViewRenderer.class.getDeclaredField("pendingActions")}) {
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        }
        RedController.touches.clear();
        RedController.frames.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent bind = new Intent(host, ViewRenderService.class);
        shadowOf(host.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(host, ViewRenderService.class),
                Robolectric.buildService(ViewRenderService.class, bind).create().get().onBind(bind));
        view = new SubProcessRenderView(host);
        host.setContentView(view);
        view.addRequestListener(requests::add);
        view.init(30, 0, 1f, null, null);
        // The phone starts the render process's proxy activity, then hands it the render intent.
        render = Robolectric.buildActivity(ProxyRenderActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        view.startRender(RedController.class, null);
        render.newIntent(shadowOf(host).getNextStartedActivity());
    }

    @After
    public void destroy() {
        view.destroy(null);
        waitFor(() -> render.get().isFinishing());
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theRemoteViewIsDrawnIntoTheHostSurfaceAndItsPidReported() {
        waitFor(() -> view.getRemotePid() == Process.myPid());
        ImageReader reader = ImageReader.newInstance(40, 30, PixelFormat.RGBA_8888, 8);
        String vid = String.valueOf(view.hashCode());
        ViewRenderProxy.Companion.getOrCreate(host).notifySurfaceChanged(reader.getSurface(), 40, 30, vid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewRenderProxy.Companion.getOrCreate(host).notifySurfaceDestroyed(vid);

        // The view is laid out at the surface's size and drawn into it every 1000 / 30 ms.
        assertTrue(RedController.frames.size() >= 2);
        assertEquals(Set.of("40x30"), new HashSet<>(RedController.frames));
    }

    @Test
    public void textTypedIntoTheHostReachesTheFocusedInputUnderTheRemoteRoot() throws Exception {
        InputController.input = null;
        SubProcessRenderView page = new SubProcessRenderView(host);
        host.addContentView(page, new FrameLayout.LayoutParams(40, 30));
        page.init(30, 0, 1f, null, null);
        render.newIntent(shadowOf(host).getNextStartedActivity());
        page.startRender(InputController.class, null);
        render.newIntent(shadowOf(host).getNextStartedActivity());
        waitFor(() -> InputController.input != null && InputController.input.isAttachedToWindow());
        InputController.input.onCreateInputConnection(new EditorInfo());
        // The page focuses its input and asks for the keyboard (what the IME hook passes on).
        InputController.input.requestFocus();
        render.get().showInputMethod();
        waitFor(() -> page.getEditText().hasFocus()
                && shadowOf(host.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        // The keyboard commits on the host's input field, off the main thread as a binder call
        // does, and the call waits for the page's main thread.
        InputConnection typed = page.getEditText().onCreateInputConnection(new EditorInfo());
        Thread ime = new Thread(() -> typed.commitText("gg", 1));
        ime.start();
        for (int i = 0; i < 3000 && ime.isAlive(); i++) {
            ime.join(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("gg", InputController.input.getText().toString());
        page.destroy(null);
    }

    @Test
    public void destroyingTheViewAfterTheRenderProcessDiedUnbindsTheRenderService() {
        ServiceConnection connection = shadowOf(host.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(host, ViewRenderService.class));
        view.destroy(null);

        assertTrue(shadowOf(host.getApplication()).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void aTouchReachesTheRemoteViewAndItsMessageComesBack() {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 7, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("12,7"), RedController.touches);
        waitFor(() -> !requests.isEmpty());
        assertEquals(12, requests.get(0).optInt("touched"));
    }
}
