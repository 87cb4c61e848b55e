package gsdk.impl.webview.isolate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.ttgame.module.webview.MainByteWebActivity;
import com.bytedance.ttgame.module.webview.R;
import com.bytedance.ttgame.module.webview.aidl.Command.SyncCommand;
import com.bytedance.ttgame.module.webview.aidl.service.mainproaidl.MainProAidlService;
import com.bytedance.ttgame.module.webview.api.WebViewService;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.gsdk.webview.SDKWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The in-app web page as Unity drives it through SDKWebView and WebViewService. Robolectric's
 * WebView loads nothing: the page test checks the URL that it is asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SDKWebView.Init(app, "{\"appId\":\"1234\",\"gameObject\":\"WebGO\"}");
        WebViewService.Companion.setApplication(app);
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void showWebViewOpensThePageActivityWhichShowsTheTitleAndLoadsTheUrl() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWebView.showWebViewWithCallback(game,
                "{\"title\":\"Local page\",\"url\":\"http://127.0.0.1:8714/page.html\",\"orientation\":1}");

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MainByteWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8714/page.html", started.getStringExtra("byte_url"));
        assertEquals("Local page", started.getStringExtra("byte_title"));
        assertEquals(1, started.getIntExtra("orientation", 0));
        assertEquals("1234", started.getStringExtra("appid"));
        assertTrue(UnityPlayer.sentMessages.get(0).startsWith("WebGO OnWebViewError GSDKError{errorCode=0"));

        MainByteWebActivity page = Robolectric.buildActivity(MainByteWebActivity.class, started).setup().get();
        assertEquals("Local page", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_root)).getChildAt(1);
        assertEquals("http://127.0.0.1:8714/page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anInvalidUrlOpensNothingAndReportsItsError() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWebView.showWebViewWithCallback(game, "{\"title\":\"x\",\"url\":\"ftp://127.0.0.1/page.html\"}");

        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(UnityPlayer.sentMessages.get(0).startsWith("WebGO OnWebViewError GSDKError{errorCode=-140002"));
    }

    @Test
    public void commandsAnswerThroughTheDispatcherAndTheBinderPool() throws Exception {
        WebViewService.Companion.getInstance().registerCommand(1, new SyncCommand() {
            @Override
            public Map execute(Context context, Map<Object, Object> parameters) {
                Map<String, String> result = new HashMap<>();
                result.put("echo", "hello " + parameters.get("who"));
                return result;
            }

            @Override
            public String name() {
                return "echoTest";
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("who", "page");

        Map local = WebViewService.Companion.getInstance().handleWebSyncAction(app, 1, "echoTest", (Map) params);
        assertEquals("hello page", local.get("echo"));

        // The main process side that the web view process reaches through the binder pool.
        IBinder binder = new WebBinderPool.BinderPoolStub(app).queryBinder(WebBinderPool.AIDL_BINDER_ID);
        WebAidlInterface service = WebAidlInterface.Stub.asInterface(binder);
        assertEquals("hello page", service.invoke(1, "echoTest", params).get("echo"));
        assertEquals("missing not exists", service.invoke(1, "missing", params).get("error_msg"));

        AtomicReference<String> answer = new AtomicReference<>();
        service.invokeAsync(1, "echoTest", params, new WebAidlCallback.Stub() {
            @Override
            public void onCallback(boolean isSuccess, String action, Map result) {
                answer.set(isSuccess + " " + action + " " + result.get("error_msg"));
            }
        });
        assertEquals("false echoTest echoTest is not an AsyncCommand", answer.get());
    }

    @Test
    public void closeFinishesThePagesAndTellsUnityOnExit() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivityManager.Companion.getInstance().addActivity(page);
        WebViewService.Companion.getInstance().closeWebView();
        assertTrue(page.isFinishing());
        WebViewActivityManager.Companion.getInstance().removeActivity(page);

        // The web view process tells the main process through the exit binder; Unity hears once.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWebView.showWebViewWithCallback(game, "{\"title\":\"t\",\"url\":\"http://127.0.0.1:8714/page.html\"}");
        ExitAidlInterface exit = ExitAidlInterface.Stub.asInterface(
                new WebBinderPool.BinderPoolStub(app).queryBinder(WebBinderPool.EXIT_BINDER_ID));
        try {
            exit.exit("onExit");
            exit.exit("onExit");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[WebGO OnWebViewError GSDKError{errorCode=0, errorMessage='success', extraError=0, extraMessage='', additionalInfo=''}, WebGO OnWebViewExit ]",
                UnityPlayer.sentMessages.toString());
    }

    @Test
    public void aPageClosedAfterItWasRecreatedTellsUnityOnExit() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWebView.showWebViewWithCallback(game, "{\"title\":\"t\",\"url\":\"http://127.0.0.1:8714/page.html\"}");
        ActivityController<MainByteWebActivity> page =
                Robolectric.buildActivity(MainByteWebActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayer.sentMessages.toString().contains("OnWebViewExit"));

        page.get().finish();
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sentMessages.toString().contains("WebGO OnWebViewExit"));
    }

    @Test
    public void closeInTheDetachedProcessGoesThroughTheRegisteredHandler() throws Exception {
        AtomicReference<String> closed = new AtomicReference<>();
        CloseAidlInterface close = CloseAidlInterface.Stub.asInterface(
                new WebBinderPool.BinderPoolStub(app).queryBinder(WebBinderPool.CLOSE_BINDER_ID));
        close.registerCallback(new WebAidlCallback.Stub() {
            @Override
            public void onCallback(boolean isSuccess, String action, Map result) {
                closed.set(isSuccess + " " + action + " " + result.get("code"));
            }
        });
        WebViewService.Companion.setDetachedProcess(true);
        try {
            WebViewService.Companion.getInstance().closeWebView();
        } finally {
            WebViewService.Companion.setDetachedProcess(false);
        }
        assertEquals("true closeWebView 0", closed.get());
        assertNull(WebViewActivityManager.Companion.getExitHandler());
    }

    @Test
    public void aDeadConnectionIsBoundAgain() throws Exception {
        WebAidlClient.aidlService = new DeadWebAidl();
        WebAidlClient.exitService = null;
        WebAidlClient.closeService = null;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MainProAidlService.class),
                new ComponentName(app, MainProAidlService.class),
                new WebBinderPool.BinderPoolStub(app));
        WebAidlClient.exitService = ExitAidlInterface.Stub.asInterface(new DeadWebAidl());
        WebAidlClient.closeService = CloseAidlInterface.Stub.asInterface(new DeadWebAidl());

        WebAidlClient.getInstance().bindServices(app);
        for (int i = 0; i < 500 && !(WebAidlClient.aidlService instanceof WebAidlStub); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(WebAidlClient.aidlService instanceof WebAidlStub);
        assertTrue(WebAidlClient.exitService instanceof ExitCallbackStub);
        assertFalse(WebAidlClient.closeService.asBinder() instanceof DeadWebAidl);
    }

    /** A binder whose process has died. */
    private static class DeadWebAidl extends WebAidlInterface.Stub {
        @Override
        public boolean isBinderAlive() {
            return false;
        }

        @Override
        public void invokeAsync(int route, String actionName, Map params, WebAidlCallback callback) {
        }

        @Override
        public Map invoke(int route, String actionName, Map params) {
            return null;
        }
    }
}
