package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdMobManagerTest {
    /** Without Play services the ads SDK fails the load (after its one-minute timeout) and Unity hears why. */
    @Test
    public void rewardedVideoLoadFailureReachesUnity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        AdMobManager.SetCallback("ADS");
        AdMobManager.Init(activity, "ca-app-pub-3940256099942544~3347511713");
        AdMobManager.Load("RewardedVideo", "ca-app-pub-3940256099942544/5224354917", "{}", true);
        for (int i = 0; i < 3000 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String sent = UnityPlayer.sentMessages.get(0);
        String prefix = "ADS OnAdMobRewardedVideoAdFailedToLoad ";
        assertEquals(prefix, sent.substring(0, prefix.length()));
        JSONObject failure = new JSONObject(sent.substring(prefix.length()));
        assertEquals(AdMob.GetErrorReason(failure.getInt("errorCode")), failure.getString("errorReason"));
        assertFalse(AdMobManager.IsLoaded("RewardedVideo"));
    }
}
