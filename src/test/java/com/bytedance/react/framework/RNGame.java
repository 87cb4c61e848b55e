package com.bytedance.react.framework;

import android.app.Activity;

import com.bytedance.ttgame.module.rn.RNBaseServiceModule;
import com.bytedance.ttgame.rn.api.BundlePullApi;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.weltara.sdk.gsdk.gumiho.GumihoManager;
import com.weltara.sdk.gsdk.gumiho.unity.GumihoUnity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The game as the RN tests start it: its activity, then GumihoUnity.Init with the given gumiho
 * host. The RN layer initialises once per process and all tests share one JVM, so each start
 * begins with the layer as a new process has it.
 */
public final class RNGame {
    public static Activity start(String gumihoHost) throws Exception {
        // the installed app's native library folder, where react-android's native stand-ins are
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                System.getProperty("java.library.path").split(File.pathSeparator)[0];
        setStatic(RNBaseServiceModule.class, "hasInit", false);
        setStatic(GumihoManager.class, "sInstance", null);
        setStatic(BundlePullApi.class, "isLoadingKV", false);
        setStatic(BundlePullApi.class, "KVSTRING", null);
        BundlePullApi.LoadingAcitveStatus = 0;
        RNConfig.BUNDLE_MODE = -1;
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        GumihoUnity.getInstance().Init(game, "{\"appId\":\"1\",\"serverRegion\":\"1\",\"gumihoHost\":\"" + gumihoHost + "\"}");
        return game;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
