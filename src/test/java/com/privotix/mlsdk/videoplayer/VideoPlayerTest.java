package com.privotix.mlsdk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privotix.mlsdk.videoplayer.core.bridge.NativeDemandPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The native-driven in-game player plays a local media file and reports its states to native code. */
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

    @Test
    public void localFilePlaysAndTheNativeSideHearsEachState() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            NativeDemandPlayer player = new NativeDemandPlayer(42, false);
            String url = wav(RuntimeEnvironment.getApplication().getCacheDir()).toURI().toString();
            player.initWithUrl(url, 0, 0, false, false, false, 0, "");
            player.play();
            for (int i = 0; i < 300 && !printed.toString().contains("state 4"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                player.drawFrame();
            }
            assertEquals(1.0, player.getDuration(), 0.01);
            player.release();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(stdout);
        }
        List<String> lines = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("mlvideoplayer_bridge: ")) {
                lines.add(line.substring("mlvideoplayer_bridge: player 42 ".length()));
            }
        }
        assertEquals("[ready, state 6 1 buffering, state 1 0 , state 2 0 , state 4 0 , state 3 0 ]", lines.toString());
    }
}
