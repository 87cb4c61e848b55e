package com.privotix.mlsdk.videoplayer.core.bridge;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.privotix.mlsdk.videoplayer.player.exoplayer.EXOPlayer;
import com.privotix.mlsdk.videoplayer.player.multiprocess.LocalDemandPlayer;
import com.privotix.mlsdk.videoplayer.render.opengl.GLSharedTextureRenderer;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Demand / local video player driven from native code.
 *
 * <h3>Lifecycle</h3>
 * <ol>
 *   <li>{@link #initWithUrl} / {@link #initWithData} — async preparation.</li>
 *   <li>{@link #nativeInitCallback} fires once the SurfaceTexture is alive
 *       and the player reports it is ready.</li>
 *   <li>{@link #drawFrame()} — drive frame availability (call once per
 *       tick from the render thread).</li>
 *   <li>Playback control: {@link #play}, {@link #pause}, {@link #stop},
 *       {@link #seekTo(double)}, {@link #setSpeed}, {@link #setLoop}.</li>
 *   <li>Teardown: {@link #release()}.</li>
 * </ol>
 *
 * <h3>GL thread contract</h3>
 * {@link #drawFrame()} <i>must</i> be called on the same thread that owns
 * the EGL context.
 */
public class NativeDemandPlayer {

    private static final String TAG = "GMVPReplica.NDP";

    static {
        // Runs once at class load; the two native methods below fail with UnsatisfiedLinkError if
        // this library is missing.
        System.loadLibrary("mlvideoplayer_bridge");
    }

    // ------------------------------------------------------------------ //
    //  Fields
    // ------------------------------------------------------------------ //

    private final long                    mNativeHandle;
    /**
     * Every player call goes through this main-looper handler. Because it runs posts in order, the
     * player-creation runnable from the constructor always runs before any later command.
     */
    private final Handler                 mMainHandler = new Handler(Looper.getMainLooper());

    // Player backend — exactly one is non-null.
    private EXOPlayer                     mExoPlayer;
    /**
     * Both backends stay null until the constructor's posted runnable has run, and forever if no
     * application context was found. Every posted command then does nothing.
     */
    private LocalDemandPlayer             mLocalPlayer;

    // GL rendering  (accessed only from the GL/render thread)
    private boolean                       mGLInitialized = false;
    private int                           mOesTex        = 0;
    private SurfaceTexture                mSurfaceTexture;
    private Surface                       mSurface;
    private GLSharedTextureRenderer       mRenderer;
    private final float[]                 mTexMatrix     = new float[16];
    private boolean                       mHFlip = false;
    private boolean                       mVFlip = false;
    /**
     * The 1280x720 defaults are used by initGL unless initWithUrl supplied positive sizes before
     * the first drawFrame.
     */
    private volatile int                  mVideoWidth    = 1280;
    private volatile int                  mVideoHeight   = 720;
    /**
     * Zero means no resize is pending. drawFrame applies a value only when both width and height
     * are positive, then resets them to zero.
     */
    private volatile int                  mPendingWidth  = 0;
    private volatile int                  mPendingHeight = 0;

    // Volatile readiness flags — written from mMainHandler, polled from GL thread.
    private volatile boolean              mExoReady          = false;
    /**
     * Once this is true, state callbacks skip the queue and go straight to native. Nothing sets it
     * back to false, so the init callback fires at most once per instance.
     */
    private volatile boolean              mInitCallbackFired = false;

    // Guards the pending queue against the mInitCallbackFired check in emitStateChanged().
    private final Object                  mStateGateLock  = new Object();

    // Buffered state callbacks, held until the init callback has fired.
    private final java.util.ArrayDeque<PendingState> mPendingStates = new java.util.ArrayDeque<>();

    /**
     * One state callback held until the init callback has been delivered.
     */
    private static final class PendingState {
        final int    state;
        final int    subState;
        final String msg;
        PendingState(int s, int ss, String m) { state = s; subState = ss; msg = m; }
    }

    // Set from the SurfaceTexture frame listener; consumed from GL thread.
    private final AtomicBoolean           mFrameAvailable = new AtomicBoolean(false);

    // Cached playback info — written from mMainHandler, read from other threads.
    private volatile long                 mDurationMs = 0;
    private volatile long                 mPositionMs = 0;

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    public NativeDemandPlayer(long nativeHandle, boolean useLocalPlayer) {
        // The players are built asynchronously on the main looper, so a new instance has no
        // backend yet when this constructor returns.
        mNativeHandle = nativeHandle;
        // Player creation requires a Context; players are created on the main looper.
        mMainHandler.post(() -> {
            Context ctx = getApplicationContext();
            if (ctx == null) {
                Log.e(TAG, "Cannot obtain application context");
                return;
            }
            if (useLocalPlayer) {
                mLocalPlayer = new LocalDemandPlayer(ctx);
                mLocalPlayer.setListener(mPlayerListener);
            } else {
                mExoPlayer = new EXOPlayer(ctx);
                mExoPlayer.setListener(mPlayerListener);
            }
        });
    }

    // ------------------------------------------------------------------ //
    //  Initialisation
    // ------------------------------------------------------------------ //

    /**
     * Prepare the player from a URL.
     *
     * @param url    full video URI
     * @param width  expected video width  (values &lt;= 0 keep the current width)
     * @param height expected video height (values &lt;= 0 keep the current height)
     */
    public void initWithUrl(String url, int width, int height, 
                            boolean hFlip, boolean vFlip,
                            boolean forceEmbeddedPlayer,
                            long startPos,
                            String headers) {
        // The sizes and flips are read only by initGL. Values set after the first successful
        // drawFrame do not reach the SurfaceTexture or the renderer.
        if (width  > 0) mVideoWidth  = width;
        if (height > 0) mVideoHeight = height;
        mHFlip = hFlip;
        mVFlip = vFlip;
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.initWithUrl(url);
            if (mLocalPlayer != null) mLocalPlayer.initWithUrl(url);
        });
    }

    /**
     * Play from a pre-downloaded byte array.
     * <p>Not yet implemented — always reports state 5.
     */
    public void initWithData(long ptr, int length, int width, int height, 
                             boolean hFlip, boolean vFlip,
                             boolean forceEmbeddedPlayer,
                             long startPos,
                             String mixFilesJson) {
        Log.w(TAG, "initWithData: not yet implemented");
        // State 5 bypasses the init gate. Native therefore receives it even though the init
        // callback will never fire for this path.
        mMainHandler.post(() -> emitStateChanged(5, -1, "initWithData not supported"));
    }

    // ------------------------------------------------------------------ //
    //  State callback — routed to native through nativePlayerStateChanged().
    // ------------------------------------------------------------------ //

    private void emitStateChanged(int state, int subState, String desc) {
        // Native always receives a non-null string.
        if (desc == null) desc = "";
        // State 5 is delivered immediately; all others wait for the init callback.
        if (state != 5) {
            // The check and the enqueue happen under the lock that flushPendingStates uses to copy
            // and clear the queue. A queued state is therefore always flushed, never left behind.
            synchronized (mStateGateLock) {
                if (!mInitCallbackFired) { mPendingStates.add(new PendingState(state, subState, desc)); return; }
            }
        }
        nativePlayerStateChanged(mNativeHandle, state, subState, desc);
    }

    // ------------------------------------------------------------------ //
    //  GL frame driver — call once per render-thread tick
    // ------------------------------------------------------------------ //

    /**
     * Advance the player and composite the latest SurfaceTexture frame.
     *
     * <p>Must be called on the GL render thread.
     */
    public void drawFrame() {

        // 1. One-time GL initialisation 
        if (!mGLInitialized) {
            // On failure mGLInitialized stays false, so initGL is retried on the next tick.
            try {
                initGL();
                mGLInitialized = true;
            } catch (Exception e) {
                Log.e(TAG, "initGL failed", e);
                return;
            }
        }

        // 2. Resize renderer if video dimensions changed 
        int pw = mPendingWidth, ph = mPendingHeight;
        // A partial size, such as 0x480, is ignored and stays pending.
        if (pw > 0 && ph > 0) {
            mPendingWidth = 0; mPendingHeight = 0;
            GLSharedTextureRenderer rnd = mRenderer;
            if (rnd != null) rnd.setVideoSize(pw, ph);
        }

        // 3. Init callback — fires on the first frame once the player is ready 
        if (mExoReady && mGLInitialized && !mInitCallbackFired) {
            // flushPendingStates sets the flag once the queue is empty, so later ticks cannot
            // enter this block again.
            // The player gets its output surface only after it is ready and the SurfaceTexture
            // exists, so decoded frames always have a target.
            mSurface = new Surface(mSurfaceTexture);
            Surface surface = mSurface;
            mMainHandler.post(() -> {
                if (mExoPlayer   != null) mExoPlayer.setSurface(surface);
                if (mLocalPlayer != null) mLocalPlayer.setSurface(surface);
            });
            // Native hears the init callback before the buffered states are flushed, and those
            // keep their original order.
            nativeInitCallback(mNativeHandle);
            flushPendingStates();
        }

        // 4. Composite OES texture → RGBA output texture
        if (mFrameAvailable.getAndSet(false)) {
            GLSharedTextureRenderer rnd = mRenderer;
            if (rnd != null) {
                // Save the caller's GL state so it can be restored after the offscreen pass.
                int[]     saveFbo      = new int[1];
                int[]     saveProgram  = new int[1];
                int[]     saveViewport = new int[4];
                int[]     saveScissor  = new int[4];
                boolean   saveSciscEna = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_SCISSOR_TEST);
                boolean   saveCullEna  = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_CULL_FACE);
                boolean   saveDepthEna = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_DEPTH_TEST);
                boolean   saveStenEna  = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_STENCIL_TEST);
                boolean[] saveColorMask = new boolean[4];
                android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_FRAMEBUFFER_BINDING, saveFbo, 0);
                android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_CURRENT_PROGRAM,     saveProgram, 0);
                android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_VIEWPORT,            saveViewport, 0);
                android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_SCISSOR_BOX,         saveScissor, 0);
                android.opengl.GLES20.glGetBooleanv(android.opengl.GLES20.GL_COLOR_WRITEMASK,     saveColorMask, 0);

                // Disable states that distort the offscreen render pass.
                android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_SCISSOR_TEST);
                android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_CULL_FACE);
                android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_DEPTH_TEST);
                android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_STENCIL_TEST);
                // All four channels are forced writable so the RGBA output is complete.
                android.opengl.GLES20.glColorMask(true, true, true, true);

                // This must run on the thread that owns the EGL context the OES texture was
                // created in.
                mSurfaceTexture.updateTexImage();
                // The transform matrix changes per frame, so it is fetched after every latch and
                // handed to convert.
                mSurfaceTexture.getTransformMatrix(mTexMatrix);
                rnd.convert(mOesTex, mTexMatrix);

                // Restored: framebuffer, program, viewport, the scissor/cull/depth/stencil enables
                // and the color mask. Any other state changed by convert, such as texture
                // bindings, stays changed.
                android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, saveFbo[0]);
                android.opengl.GLES20.glUseProgram(saveProgram[0]);
                android.opengl.GLES20.glViewport(saveViewport[0], saveViewport[1],
                                                 saveViewport[2], saveViewport[3]);
                if (saveSciscEna) android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_SCISSOR_TEST);
                if (saveCullEna)  android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_CULL_FACE);
                if (saveDepthEna) android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_DEPTH_TEST);
                if (saveStenEna)  android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_STENCIL_TEST);
                android.opengl.GLES20.glColorMask(
                        saveColorMask[0], saveColorMask[1],
                        saveColorMask[2], saveColorMask[3]);
            }
        }
    }

    /** Drain buffered state callbacks to native so they arrive after the init callback. */
    private void flushPendingStates() {
        while (true) {
            java.util.ArrayDeque<PendingState> q;
            // Copy and clear under the lock, then call native outside it, so main-thread emitters
            // never wait on a native call. The flag is set only once the queue is found empty.
            synchronized (mStateGateLock) {
                if (mPendingStates.isEmpty()) { mInitCallbackFired = true; return; }
                q = new java.util.ArrayDeque<>(mPendingStates); mPendingStates.clear();
            }
            for (PendingState s : q) nativePlayerStateChanged(mNativeHandle, s.state, s.subState, s.msg);
        }
    }

    // ------------------------------------------------------------------ //
    //  GL initialisation  (must be called from GL render thread)
    // ------------------------------------------------------------------ //

    private void initGL() {
        // Create OES external texture
        int[] texIds = new int[1];
        android.opengl.GLES20.glGenTextures(1, texIds, 0);
        mOesTex = texIds[0];
        // External OES textures accept only linear or nearest filtering and CLAMP_TO_EDGE
        // wrapping, as set below.
        android.opengl.GLES20.glBindTexture(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOesTex);
        android.opengl.GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR);
        android.opengl.GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR);
        android.opengl.GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
        android.opengl.GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
        android.opengl.GLES20.glBindTexture(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // Create SurfaceTexture backed by our OES texture
        mSurfaceTexture = new SurfaceTexture(mOesTex);
        // The buffer size is fixed from the width and height at init time. Later size changes
        // reach only the renderer, through setVideoSize.
        mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
        // The listener may fire on any thread, so it only sets an atomic flag. All GL work stays
        // in drawFrame.
        mSurfaceTexture.setOnFrameAvailableListener(st -> mFrameAvailable.set(true));

        mRenderer = new GLSharedTextureRenderer(mVideoWidth, mVideoHeight, mHFlip, mVFlip);
    }

    // ------------------------------------------------------------------ //
    //  Queries and callbacks used by native code
    // ------------------------------------------------------------------ //

    /**
     * Returns the renderer's output texture.
     * @return OpenGL texture identifier for the composited RGBA frame, 0 if not ready.
     */
    public long getTexture() {
        // Read once into a local because this can be called off the GL thread. Returns 0 before
        // initGL and after release.
        GLSharedTextureRenderer rnd = mRenderer;
        return rnd != null ? rnd.getOutputTexture() : 0L;
    }

    /** Duration in seconds. */
    public double getDuration() {
        // A live backend is always queried directly. The cached milliseconds are used only when no
        // backend exists, for example 90500 ms gives 90.5 s.
        EXOPlayer exo = mExoPlayer;
        if (exo  != null) return exo.getDuration()  / 1000.0;
        LocalDemandPlayer local = mLocalPlayer;
        if (local != null) return local.getDuration() / 1000.0;
        return mDurationMs / 1000.0;
    }

    /** Current playback position in seconds. */
    public double getTime() {
        EXOPlayer exo = mExoPlayer;
        if (exo  != null) return exo.getCurrentPosition()  / 1000.0;
        LocalDemandPlayer local = mLocalPlayer;
        if (local != null) return local.getCurrentPosition() / 1000.0;
        return mPositionMs / 1000.0;
    }

    /** Current volume, 0 when no player exists. */
    public float getCurrentVolume() {
        EXOPlayer exo = mExoPlayer;
        if (exo  != null) return exo.getVolume();
        LocalDemandPlayer local = mLocalPlayer;
        if (local != null) return local.getVolume();
        return 0f;
    }

    /** No-op: demand player does not support aspect-ratio changes. */
    public void setAspectRatio(int ratio) {}

    // ------------------------------------------------------------------ //
    //  Playback control  (main-thread dispatched)
    // ------------------------------------------------------------------ //

    public void play() {
        // Playback commands run on the main looper in call order, after player creation.
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.play();
            if (mLocalPlayer != null) mLocalPlayer.play();
        });
    }

    public void pause() {
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.pause();
            if (mLocalPlayer != null) mLocalPlayer.pause();
        });
    }

    public void stop() {
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.stop();
            if (mLocalPlayer != null) mLocalPlayer.stop();
        });
    }

    /** Seek to {@code seconds} from start. */
    public void seekTo(double seconds) {
        // The cast truncates toward zero, for example 12.3456 s becomes 12345 ms.
        final long ms = (long) (seconds * 1000.0);
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.seekTo(ms);
            if (mLocalPlayer != null) mLocalPlayer.seekTo(ms);
        });
    }

    /** Set volume. */
    public void setVolume(float volume) {
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.setVolume(volume);
            if (mLocalPlayer != null) mLocalPlayer.setVolume(volume);
        });
    }

    /** Set playback speed multiplier (1.0 = normal). */
    public void setSpeed(float speed) {
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.setSpeed(speed);
            if (mLocalPlayer != null) mLocalPlayer.setSpeed(speed);
        });
    }

    public void setLoop(boolean loop) {
        mMainHandler.post(() -> {
            if (mExoPlayer   != null) mExoPlayer.setLoop(loop);
            if (mLocalPlayer != null) mLocalPlayer.setLoop(loop);
        });
    }

    // ------------------------------------------------------------------ //
    //  Resource release
    // ------------------------------------------------------------------ //

    public void release() {
        // GL resources — release on this (GL) thread.
        if (mGLInitialized) {
            // GL objects must be released on the GL thread. The Surface is released before the
            // SurfaceTexture it wraps, and the texture is deleted only after the SurfaceTexture is
            // gone.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.setOnFrameAvailableListener(null);
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mRenderer != null) {
                mRenderer.release();
                mRenderer = null;
            }
            if (mOesTex != 0) {
                int[] ids = { mOesTex };
                android.opengl.GLES20.glDeleteTextures(1, ids, 0);
                mOesTex = 0;
            }
            // A drawFrame after release would run initGL again, but mInitCallbackFired stays true,
            // so the init callback does not repeat.
            mGLInitialized = false;
        }

        // Player resources — dispatch to main thread (same thread that created them).
        mMainHandler.post(() -> {
            if (mExoPlayer != null) {
                mExoPlayer.release();
                mExoPlayer = null;
            }
            if (mLocalPlayer != null) {
                mLocalPlayer.release();
                mLocalPlayer = null;
            }
        });
    }

    // ------------------------------------------------------------------ //
    //  Internal Player listener — runs on main looper thread (mMainHandler).
    // ------------------------------------------------------------------ //

    private final EXOPlayer.Listener mPlayerListener = new EXOPlayer.Listener() {

        // Non-positive dimensions are ignored. mExoReady is read by the GL thread in drawFrame.
        @Override public void onReady(int w, int h) {
            if (w > 0) mPendingWidth  = w;
            if (h > 0) mPendingHeight = h;
            mExoReady = true;
            // Init callback is fired on the GL thread inside drawFrame().
        }

        @Override public void onStateChanged(int state, int sub, String desc) {
            // States 2 and 3 refresh the cached position, 4 and 5 the cached duration.
            if (state == 2 || state == 3) {
                // Only one backend is non-null, so at most one of each pair of assignments runs.
                if (mExoPlayer   != null) mPositionMs = mExoPlayer.getCurrentPosition();
                if (mLocalPlayer != null) mPositionMs = mLocalPlayer.getCurrentPosition();
            }
            if (state == 4 || state == 5) {
                if (mExoPlayer   != null) mDurationMs = mExoPlayer.getDuration();
                if (mLocalPlayer != null) mDurationMs = mLocalPlayer.getDuration();
            }
            emitStateChanged(state, sub, desc);
        }

        // Only load state 1 is forwarded, with the raw load state as its sub-state. All other load
        // states are dropped.
        @Override public void onLoadStateChanged(int loadState) {
            // Load state 1 is reported to native as state 6 ("buffering").
            if (loadState == 1) {
                emitStateChanged(6, loadState, "buffering");
            }
        }

        // Unlike onReady, this does not filter out zero here. drawFrame ignores any pending size
        // that is not positive in both dimensions.
        @Override public void onVideoSizeChanged(int w, int h) {
            mPendingWidth  = w;
            mPendingHeight = h;
            if (mExoPlayer   != null) mDurationMs = mExoPlayer.getDuration();
            if (mLocalPlayer != null) mDurationMs = mLocalPlayer.getDuration();
        }
    };

    // ------------------------------------------------------------------ //
    //  Utilities
    // ------------------------------------------------------------------ //

    /** Obtain the current Application via reflection on {@code ActivityThread.currentApplication()}. */
    private static Context getApplicationContext() {
        // A null result makes the constructor log and create no backend.
        try {
            Object activityThread = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) activityThread;
        } catch (Exception e) {
            Log.e(TAG, "getApplicationContext failed", e);
            return null;
        }
    }

    // ------------------------------------------------------------------ //
    //  JNI natives  (implemented in libmlvideoplayer_bridge.so)
    // ------------------------------------------------------------------ //

    private native void nativeInitCallback(long nativeHandle);
    private native void nativePlayerStateChanged(long nativeHandle, int state, int subState, String desc);
}
