package com.weltara.sdk.agora;

import static org.junit.Assert.assertTrue;

import io.agora.unity.AgoraEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AgoraTest {

    /** Init loads the voice libraries; an engine callback's message then reaches the wrapper. */
    @Test
    public void initLoadsTheLibrariesAndCallbacksReachTheWrapper() {
        assertTrue(Agora.Init(RuntimeEnvironment.getApplication()));
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new AgoraEventHandler().onJoinChannelSuccess("lobby", 7, 30);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString(), printed.toString().contains("agoraSdkCWrapper: sendMessage onJoinChannelSuccess\tlobby\t7\t30\n"));
    }
}
