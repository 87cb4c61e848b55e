package com.privotix.mlsdk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.privotix.mlsdk.videoplayer.core.bridge.NativeDemandPlayer;
import com.privotix.mlsdk.videoplayer.floating.WindowPlayerView;
import com.privotix.mlsdk.videoplayer.manager.MLVideoPlayerManager;
import com.privotix.mlsdk.videoplayer.player.exoplayer.EXOPlayer;
import com.privotix.mlsdk.videoplayer.player.multiprocess.service.PlayerProcessService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The in-game video players play a local media file and report its states. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** A second of 16-bit mono PCM at 8 kHz in a WAV file. */
    static File wav(File dir) throws Exception {
        File file = new File(dir, "tone.wav");
        int rate = 8000, bytes = rate * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            for (int i = 0; i < rate; i++) {
                out.writeShort(Short.reverseBytes((short) (Math.sin(i * 0.3) * 8000)));
            }
        }
        return file;
    }

    /** Plays the file through NativeDemandPlayer; returns what its native side was told. */
    private static String playForNative(boolean useLocalPlayer) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        String told;
        try {
            NativeDemandPlayer player = new NativeDemandPlayer(42, useLocalPlayer);
            String url = wav(RuntimeEnvironment.getApplication().getCacheDir()).toURI().toString();
            player.initWithUrl(url, 0, 0, false, false, false, 0, "");
            player.play();
            for (int i = 0; i < 300 && !printed.toString().contains("state 3"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                player.drawFrame();
            }
            assertEquals(1.0, player.getDuration(), 0.01);
            told = printed.toString();
            player.release();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(stdout);
        }
        List<String> lines = new ArrayList<>();
        for (String line : told.split("\\n")) {
            if (line.startsWith("mlvideoplayer_bridge: ")) {
                lines.add(line.substring("mlvideoplayer_bridge: player 42 ".length()));
            }
        }
        return lines.toString();
    }

    @Test
    public void localFilePlaysAndTheNativeSideHearsEachState() throws Exception {
        assertEquals("[ready, state 6 1 buffering, state 1 0 , state 2 0 , state 4 0 , state 3 0 ]", playForNative(false));
    }

    /** The same through the player process's service (bound in this process here). */
    @Test
    public void playerProcessServicePlaysForTheLocalDemandPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder service = Robolectric.buildService(PlayerProcessService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerProcessService.class), service);
        assertEquals("[ready, state 6 1 buffering, state 1 0 , state 2 0 , state 4 0 , state 3 0 ]", playForNative(true));
    }

    /** Plays until the listener hears {@code state}; returns the states heard. */
    private static List<Integer> playUntil(EXOPlayer player, List<Integer> states, int state) throws Exception {
        player.play();
        for (int i = 0; i < 300 && !states.contains(state); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return states;
    }

    @Test
    public void aStoppedPlayerPlaysAgain() throws Exception {
        EXOPlayer player = new EXOPlayer(RuntimeEnvironment.getApplication());
        List<Integer> states = new ArrayList<>();
        player.setListener(new EXOPlayer.Listener() {
            @Override public void onStateChanged(int state, int errorCode, String errorMsg) { states.add(state); }
            @Override public void onVideoSizeChanged(int width, int height) {}
            @Override public void onLoadStateChanged(int loadState) {}
            @Override public void onReady(int videoWidth, int videoHeight) {}
        });
        player.initWithUrl(wav(RuntimeEnvironment.getApplication().getCacheDir()).toURI().toString());
        assertTrue(playUntil(player, states, EXOPlayer.STATE_PLAYING).contains(EXOPlayer.STATE_PLAYING));
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
        states.clear();
        assertTrue(playUntil(player, states, EXOPlayer.STATE_PLAYING).contains(EXOPlayer.STATE_PLAYING));
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatingPlayerShowsItsWindowAndPlaysTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        wav(dir);
        MLVideoPlayerManager player = MLVideoPlayerManager.INSTANCE;
        player.init("0", "tone.wav", dir.getPath(), 10, 20, 320, 180);
        player.showFloating();
        player.play();
        List<String> states = new ArrayList<>();
        for (int i = 0; i < 300 && !states.contains("state 4 0 "); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            states.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MLVPReplica.FPM")) {
                if (item.msg.startsWith("state ")) {
                    states.add(item.msg);
                }
            }
        }
        assertEquals("[state 1 0 , state 2 0 , state 4 0 , state 3 0 ]", states.toString());
        assertEquals(1.0, player.getDuration(), 0.01);
        assertEquals("[10, 20, 330, 200]", java.util.Arrays.toString(player.getLocationArray()));
        WindowManager windows = activity.getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(WindowPlayerView.class, views.get(views.size() - 1).getClass());
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
