package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The system share sheet: what SocialShareManager hands to Android, and the chosen-app report. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /** The share manager's statics outlive a test: each test starts and leaves it unset. */
    @Before
    @After
    public void forgetTheSharer() throws Exception {
        for (Field field : new Field[]{SocialShareManager.class.getDeclaredField("mSocialShare"),
                SocialShare.class.getDeclaredField("mInstance"), SocialShareManager.class.getDeclaredField("mGameObjectName")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        FileProviderCache.clear();
    }

    @Test
    public void shareSingleImageOpensTheChooserWithTheImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getExternalFilesDir(null), "shot.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);

        SocialShareManager.Init(activity);
        SocialShareManager.Setup();
        SocialShareManager.ShareSingleImage("Match", "Victory!", null, image.getPath());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Utile.REQUEST_SOCIAL_SHARE_IMAGE, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Victory!", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mobile.legends.fileprovider", stream.getAuthority());
        assertEquals("/external_files/shot.png", stream.getPath());
    }

    @Test
    public void chooserReportsThePackageOfTheChosenApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocialShareManager.StartChooserActivityWithCallback(activity,
                new Intent(Intent.ACTION_SEND).setType("text/plain"), "Share", "ShareGo", "OnChosen");
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("org.example.chat", "org.example.chat.ShareActivity"));
        sender.sendIntent(activity, 0, chosen, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UnityPlayer.sentMessages.contains("ShareGo OnChosen org.example.chat"));
    }

    @Test
    public void theShareResultReachesUnityThroughTheGameActivity() throws Exception {
        Activity game = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        File image = new File(game.getExternalFilesDir(null), "shot.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        SocialShareManager.Init(game);
        SocialShareManager.Setup();
        SocialShareManager.SetCallback("ShareGo");
        UnityPlayer.sentMessages.clear();

        SocialShareManager.ShareSingleImage("Match", "Victory!", null, image.getPath());
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);

        assertEquals("ShareGo OnShareResult {\"data\":\"\",\"resultCode\":" + Activity.RESULT_OK
                + ",\"requestCode\":" + Utile.REQUEST_SOCIAL_SHARE_IMAGE + "}", UnityPlayer.sentMessages.get(0));
    }
}
