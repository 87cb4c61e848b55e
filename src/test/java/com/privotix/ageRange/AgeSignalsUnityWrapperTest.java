package com.privotix.ageRange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgeSignalsUnityWrapperTest {
    @Test
    public void testApiAnswersWithTheResponseSetForIt() {
        UnityPlayer.sentMessages.clear();
        AgeSignalsUnityWrapper.Init(Robolectric.buildActivity(Activity.class).setup().get(), true, "Age");
        AgeSignalsUnityWrapper.setTestResponse("{\"accessStatus\":2,\"ageLower\":13,\"ageUpper\":15}");
        AgeSignalsUnityWrapper.requestAgeSignals();
        shadowOf(Looper.getMainLooper()).idle();

        String sent = UnityPlayer.sentMessages.get(0);
        assertTrue(sent, sent.startsWith("Age OnAgeSignalsSuccess {\"accessStatus\":2,"));
    }

    @Test
    public void playServiceFailureGoesToUnityAsAnError() throws Exception {
        UnityPlayer.sentMessages.clear();
        AgeSignalsUnityWrapper.Init(Robolectric.buildActivity(Activity.class).setup().get(), false, "Age");
        AgeSignalsUnityWrapper.requestAgeSignals();
        for (int i = 0; i < 100 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Age OnAgeSignalsError {\"errorCode\":-2,\"message\":\"-2: Age Signals Error: -2\"}",
                UnityPlayer.sentMessages.get(0));
    }
}
