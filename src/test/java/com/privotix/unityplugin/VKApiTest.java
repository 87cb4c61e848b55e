package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mobile.legends.host.Phone;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKServiceActivity;

import gameserver.VKServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * VK as Unity calls it, against the VK stand-in that the phone's hosts file points api.vk.com and
 * oauth.vk.com at, over HTTPS with the run's certificate: the sign-in (the SDK's web sign-in page,
 * loaded by the phone) to the user's name, and the share dialog's post with its photo upload.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VKApiTest {
    private static VKServer vk;
    private static SSLSocketFactory phoneSockets;
    private MobaGameUnityActivity game;

    @BeforeClass
    public static void startVkServer() throws Exception {
        vk = new VKServer(new File("stubs/gameserver/vk-users.json"));
        Phone.hosts(vk.address(), "api.vk.com", "oauth.vk.com");
        phoneSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(vk.clientSocketFactory());
    }

    @AfterClass
    public static void stopVkServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(phoneSockets);
        vk.close();
    }

    @Before
    public void signIn() throws Exception {
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        VKManager.Init(game, "1234567", "channel", "5.131");
        VKManager.SetCallback("VKGo");
        VKManager.Login();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        Activity service = Robolectric.buildActivity(VKServiceActivity.class, login.intent).setup().get();
        Phone.browse();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(game).receiveResult(login.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
    }

    @After
    public void signOut() throws Exception {
        VKManager.Logout();
        java.lang.reflect.Field instance = VKManager.class.getDeclaredField("staticVK");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String awaitMessage(String method) throws InterruptedException {
        return UnityMessages.await("VKGo", method);
    }

    @Test
    public void loginSignsInTheDataFilesUserAndGivesTheirName() throws Exception {
        awaitMessage("__VK_LoginSuccess");
        assertEquals("Ivan Petrov", VKManager.GetValue("name"));
        assertEquals("500100", VKManager.GetValue("id"));
        assertEquals("https://vk.com/images/camera_200.png", VKManager.GetValue("photoURL"));
    }

    @Test
    public void friendsAndMessagesComeFromTheServerAndAnEmptyRecipientGetsTheApisError() throws Exception {
        awaitMessage("__VK_LoginSuccess");
        VKManager.GetFriendList();
        String friends = awaitMessage("__VK_GetFriendListSuccess");
        assertTrue(friends, friends.contains("\"count\":2") && friends.contains("Olga") && friends.contains("Pavel"));

        int sent = vk.messages.size();
        HashMap<String, Object> message = new HashMap<>();
        message.put("user_ids", "500101,500102");
        message.put("message", "GG");
        VKManager.SendMessage(message);
        assertTrue(awaitMessage("__VK_OnSendMessage").contains("\"result\":\"true\""));
        assertEquals(sent + 2, vk.messages.size());
        assertEquals(500102, vk.messages.get(sent + 1).get("peer_id").getAsLong());

        HashMap<String, Object> nobody = new HashMap<>();
        nobody.put("user_id", "");
        nobody.put("message", "GG");
        VKManager.SendMessage(nobody);
        String answer = awaitMessage("__VK_OnSendMessage");
        assertTrue(answer, answer.contains("\"result\":\"false\"") && answer.contains("code: 100"));
        assertEquals(sent + 2, vk.messages.size());
    }

    @Test
    public void shareUploadsTheImageAndPostsToTheUsersWall() throws Exception {
        awaitMessage("__VK_LoginSuccess");
        File image = new File(game.getCacheDir(), "share.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFC82828);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> share = new HashMap<>();
        share.put("url", image.getPath());
        share.put("description", "Victory!");
        share.put("title", "Match");
        share.put("link", "https://example.com/m/1");
        int posted = vk.posts.size();
        VKManager.Share(share);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        dialog.getDialog().findViewById(com.vk.sdk.R.id.sendButton).performClick();

        assertEquals("", awaitMessage("__VK_ShareSuccess"));
        JsonObject post = vk.posts.get(posted);
        assertEquals("Victory!", post.get("text").getAsString());
        assertEquals(500100, post.get("owner_id").getAsLong());
        assertTrue(post.toString(), post.get("attachments").getAsString().matches("photo500100_\\d+,photo-47200925_314622346,https://example.com/m/1"));
    }
}
