package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ElvaServiceHelperTest {

    private Activity activity;

    @Before
    public void reset() {
        ElvaServiceHelper.uninstall();
        ElvaServiceHelper.setAvatarUrl(null);
        UnityPlayer.sentMessages.clear();
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the customer-service SDK stand-in was handed, a line per call. */
    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GarriMexSupport")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** init hands the SDK the game's domain, app id, language and region, logs the user in, and tells the game object once initialized. */
    @Test
    public void initReachesTheSdkAndTellsTheGame() {
        ElvaServiceHelper.init(activity, "{\"sandbox\":true,\"domain2\":\"help.example\",\"appid_android\":\"app_7\","
                + "\"language\":\"en\",\"gameObjectName\":\"ElvaRoot\",\"loginCountry\":\"IN\",\"userId\":\"u42\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("additionalSupportFor IN", "initialize domain=help.example appId=app_7 language=en regions=[IN]", "login userId=u42"), sdkCalls());
        assertEquals(List.of("ElvaRoot OnInitSuccess {\"code\":1,\"message\":\"initialized\",\"appId\":\"app_7\"}"), UnityPlayer.sentMessages);

        // a second init registers its listeners once more, not twice
        UnityPlayer.sentMessages.clear();
        ElvaServiceHelper.init(activity, "{\"domain2\":\"help.example\",\"appid_android\":\"app_7\",\"gameObjectName\":\"ElvaRoot\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sentMessages.size());
    }

    /** Without the app id the SDK is never initialized and the game hears nothing. */
    @Test
    public void initWithoutAppIdStops() {
        ElvaServiceHelper.init(activity, "{\"domain2\":\"help.example\",\"gameObjectName\":\"ElvaRoot\",\"userId\":\"u42\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sdkCalls().isEmpty());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    /** The chat opens for the game's user: logged in under the game user id, with name, server, tags and custom data, then shown with the welcome texts. */
    @Test
    public void showSendsTheUserAndOpensTheChat() {
        ElvaServiceHelper.init(activity, "{\"domain2\":\"help.example\",\"appid_android\":\"app_7\",\"gameObjectName\":\"ElvaRoot\"}");
        ElvaServiceHelper.login("{\"userId\":\"u1\"}");
        ElvaServiceHelper.setAvatarUrl("https://cdn.example/a.png");
        HashMap<String, Object> args = new HashMap<>();
        args.put("custom-tag-game", "vip");
        args.put("WelcomeMessage", "Hi");
        ShadowLog.clear();

        ElvaServiceHelper.showElvaChatServiceOPFrom2dx("u42", "Hero", "s3", "Server 3", 5, "t", args);

        List<String> calls = sdkCalls();
        assertEquals("login userId=u42", calls.get(0));
        assertEquals("updateUserInfo userId=u42 {\"userName\":\"Hero\",\"serverId\":\"s3\",\"userTags\":\"vip\","
                + "\"customData\":\"{\\\"custom-tag-game\\\":\\\"vip\\\",\\\"WelcomeMessage\\\":\\\"Hi\\\"}\",\"avatarUrl\":\"https:\\/\\/cdn.example\\/a.png\"}", calls.get(1));
        assertEquals("show userId=u42 {\"welcomeMessage\":\"Hi\"}", calls.get(2));
    }

    /** Single fields go to the SDK alone, the server id as text; an empty language is not sent. */
    @Test
    public void singleFieldsAndLanguageReachTheSdk() {
        ElvaServiceHelper.setServerId(12);
        ElvaServiceHelper.setUserName("Hero");
        ElvaServiceHelper.setSDKLanguage("");
        ElvaServiceHelper.setSDKLanguage("de");

        assertEquals(List.of("updateUserInfo userId= {\"serverId\":\"12\"}", "updateUserInfo userId= {\"userName\":\"Hero\"}",
                "updateSDKLanguage de"), sdkCalls());
    }
}
