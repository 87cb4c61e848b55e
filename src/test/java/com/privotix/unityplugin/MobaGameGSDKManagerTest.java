package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's account login, through the account SDK's stand-in and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MobaGameGSDKManagerTest {
    @Test
    public void consentThenGuestLoginAfterARetryReachesPresetupWithTheAccountsKey() throws Exception {
        // the manager's login state lives across test classes of this JVM
        for (String name : new String[]{"ms_bIsGSDKLoginFinished", "isSkipCppLogin"}) {
            Field flag = MobaGameGSDKManager.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.set(null, false);
        }
        Activity game = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        MobaGameGSDKManager.setActivityHandler(new MobaGameGSDKManager.GameActivityInterface() {
            public void onGameInit() { heard.add("init"); }
            public void onGotoPresetup() { heard.add("presetup"); }
        });
        assertFalse(MobaGameGSDKManager.isAgreedPrivacyProtection(game));
        MobaGameGSDKManager.OpenPrivacyProtection();
        tap(AlertDialog.BUTTON_POSITIVE, "Agree");
        assertEquals(Arrays.asList("init"), heard);
        assertTrue(MobaGameGSDKManager.isAgreedPrivacyProtection(game));

        MobaGameGSDKManager.waitForInitAndLogin();
        tap(AlertDialog.BUTTON_NEGATIVE, "Cancel");
        // the game's retry dialog signs in again a second after its OK
        MobaGameUnityActivity.mNoSpaceErrorPromptDialog.findViewById(R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(AlertDialog.BUTTON_POSITIVE, "Sign in as guest");

        assertEquals(Arrays.asList("init", "presetup"), heard);
        String userId = MobaGameGSDKManager.GetUserId();
        assertFalse(userId.isEmpty());
        assertTrue(MobaGameGSDKManager.GetAuthKey(), MobaGameGSDKManager.GetAuthKey().startsWith("token="
                + MobaGameGSDKManager.GetaccessToken() + "&userid=" + userId + "&usertype=1&isguest=true&bddevice="));
        assertFalse(MobaGameGSDKManager.GetaccessToken().isEmpty());
    }

    private static void tap(int which, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
