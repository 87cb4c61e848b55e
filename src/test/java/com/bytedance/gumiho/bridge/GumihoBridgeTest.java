package com.bytedance.gumiho.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.react.framework.RNGame;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.CoreDataImpl;
import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.unity3d.player.UnityPlayer;

import game.ugg.internal.RNEnvironment;
import gameserver.GumihoServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Unity's messages on the GBridge tunnel, as C# sends them through GumihoUnbridge, each answered
 * (or raising an event) on the Unity side; backend data comes from the activities backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GumihoBridgeTest {
    @Rule
    public TemporaryFolder backendData = new TemporaryFolder();
    private GumihoServer backend;

    @Before
    public void startGame() throws Exception {
        Files.write(backendData.newFile("kv.json").toPath(), "{\"event_switch\":\"on\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(backendData.newFile("notify.json").toPath(), ("[{\"id\":\"act1\",\"scene_id\":\"home\",\"notify\":{\"type\":\"1\",\"count\":\"3\",\"custom\":\"new\"}},"
                + "{\"id\":\"act2\",\"scene_id\":\"war\",\"notify\":{\"type\":\"1\",\"count\":\"1\"}}]").getBytes(StandardCharsets.UTF_8));
        backend = new GumihoServer(0, backendData.getRoot());
        RNGame.start(backend.url());
        GumihoBridgeManager.getInstance().initBridge();
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    /** Sends a call as C# does and waits for the answer with this callbackId. */
    private static JSONObject call(String callName, String params, int callbackId) throws Exception {
        GumihoUnbridge.handleMsgFromUnity("{\"callName\":\"" + callName + "\",\"params\":" + params + ",\"callbackId\":" + callbackId + "}");
        return awaitMessage("\"callbackId\":" + callbackId);
    }

    private static JSONObject awaitMessage(String marker) throws Exception {
        for (int i = 0; i < 200; i++) {
            synchronized (UnityPlayer.sentMessages) {
                for (String line : UnityPlayer.sentMessages) {
                    if (line.startsWith("GumihoBridge HandleMsgFromNative ") && line.contains(marker)) {
                        return new JSONObject(line.substring("GumihoBridge HandleMsgFromNative ".length()));
                    }
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        throw new AssertionError("no message " + marker + " in " + UnityPlayer.sentMessages);
    }

    @Test
    public void registerReactNativeAnswersAndForwardsUnityNotificationsAsEvents() throws Exception {
        JSONObject answer = call("registerReactNative", "{\"astc_support\":true,\"unity_version\":\"2021.3\"}", 1);
        assertEquals("registerReactNative", answer.getString("callName"));
        assertEquals(0, answer.getJSONObject("data").getInt("code"));
        assertEquals("2021.3", RNEnvironment.unityVersion);
        assertTrue(RNEnvironment.astcSupport);

        // a page in the RN process sends Unity a message through the core-data binder
        CoreDataImpl.getInstance().sendMsgToUnity("{\"action\":\"close_page\",\"message\":\"m1\",\"params\":{\"id\":\"7\"}}");
        JSONObject event = awaitMessage("\"event\":\"GMRNUnityNotification\"");
        JSONObject data = event.getJSONObject("data");
        assertEquals("close_page", data.getString("action"));
        assertEquals("m1", data.getString("message"));
        assertEquals("7", data.getJSONObject("params").getString("id"));
    }

    @Test
    public void aPagesSendMessageToUnityIsAnsweredAndReachesUnity() throws Exception {
        call("registerReactNative", "{\"astc_support\":false,\"unity_version\":\"2021.3\"}", 9);
        ReactApplicationContext react = new ReactApplicationContext(UnityPlayer.currentActivity);
        react.onHostResume(UnityPlayer.currentActivity);
        Object[][] answer = new Object[1][];
        new RNUtilModule(react).sendMessageToUnity("{\"action\":\"close_page\",\"message\":\"m2\",\"params\":\"{}\"}", args -> answer[0] = args);

        assertNotNull(answer[0]);
        assertEquals(0, new JSONObject((String) answer[0][0]).getInt("code"));
        assertEquals("close_page", awaitMessage("\"message\":\"m2\"").getJSONObject("data").getString("action"));
    }

    @Test
    public void updateGameConfigSetsTheRoleThePagesSee() throws Exception {
        JSONObject answer = call("updateGameConfig", "{\"roleId\":\"r9\",\"roleName\":\"Hero\",\"serverId\":\"s2\"}", 2);
        assertEquals(0, answer.getJSONObject("data").getInt("code"));
        assertEquals("r9", BRNManager.newInstance().getRoleId());
        assertEquals("s2", BRNManager.newInstance().getServerId());
    }

    @Test
    public void queryActivityNotifyDataByTypeAnswersTheBackendsNoticesOfThatScene() throws Exception {
        call("registerReactNative", "{\"astc_support\":false,\"unity_version\":\"2021.3\"}", 3);
        JSONObject answer = call("queryActivityNotifyDataByType", "{\"type\":\"home\"}", 4);
        JSONObject data = answer.getJSONObject("data");
        assertEquals(0, data.getInt("code"));
        JSONArray notices = data.getJSONArray("data");
        assertEquals(1, notices.length());
        assertEquals("act1", notices.getJSONObject(0).getString("id"));
        assertEquals(3, notices.getJSONObject(0).getJSONObject("notify").getInt("count"));
    }

    @Test
    public void getRNPagesAnswersSyncWithTheOpenPages() throws Exception {
        assertEquals("[]", GumihoUnbridge.handleMsgFromUnitySync("{\"callName\":\"getRNPages\",\"params\":{}}"));
    }

    @Test
    public void unknownOrBrokenCallsAnswerNothing() throws Exception {
        assertEquals(null, GumihoUnbridge.handleMsgFromUnitySync("{\"callName\":\"noSuchCall\",\"params\":{}}"));
        assertEquals(null, GumihoUnbridge.handleMsgFromUnitySync("not json"));
        GumihoUnbridge.handleMsgFromUnity("{\"callName\":\"noSuchCall\",\"callbackId\":8}");
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void aCallWhoseNumberParamIsNoNumberAnswersNothing() throws Exception {
        assertEquals(null, GumihoUnbridge.handleMsgFromUnitySync("{\"callName\":\"RURequest\",\"params\":{\"url\":\""
                + backend.url() + "gumiho/api/fission/url\",\"type\":\"get\",\"isJson\":true}}"));
    }

    @Test
    public void ruRequestAnswersWithTheResponseBody() throws Exception {
        JSONObject answer = call("RURequest", "{\"url\":\"" + backend.url() + "gumiho/api/fission/url\",\"type\":\"post\",\"params\":\"{\\\"role_id\\\":\\\"r5\\\"}\",\"isJson\":1}", 5);
        JSONObject data = answer.getJSONObject("data");
        assertEquals(0, data.getInt("code"));
        assertEquals(backend.url() + "fission?role_id=r5", new JSONObject(data.getString("data")).getJSONObject("data").getString("url"));
    }

    @Test
    public void ruRequestThatCannotBeBuiltAnswersItsFailure() throws Exception {
        JSONObject answer = call("RURequest", "{\"url\":\"no url\",\"type\":\"get\",\"isJson\":0}", 7);
        assertEquals(-1, answer.getJSONObject("data").getInt("code"));
    }

    @Test
    public void ruGetKVConfigAnswersTheBackendsKVConfig() throws Exception {
        // the KV config is pulled from the backend after start
        for (int i = 0; i < 100 && RuntimeEnvironment.getApplication().getSharedPreferences("ReactKVConfig", 0).getString("KVString", "").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        JSONObject answer = call("RUGetKVConfig", "{}", 6);
        assertEquals("on", answer.getJSONObject("data").getJSONObject("config").getString("event_switch"));
    }
}
