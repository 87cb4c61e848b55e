package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppUpdateProxyTest {
    @Test
    public void checkWithoutPlayStoreReportsThePlayCoreFailure() throws Exception {
        final List<String> failures = new ArrayList<>();
        InAppUpdateProxy.checkAppUpdateInfo(RuntimeEnvironment.getApplication(), new InAppUpdateProxy.AppUpdateInfoTaskListener() {
            public void onSuccess(AppUpdateInfo info) { failures.add("success"); }
            public void onComplete(AppUpdateInfo info) { failures.add("complete"); }
            public void onFailure(String errorCode) { failures.add(errorCode); }
        });
        for (int i = 0; i < 100 && failures.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, failures.size());
        assertTrue(failures.contains("onComplete, task is not successful"));
        assertTrue(failures.toString(), failures.toString().contains("-9"));
    }

    /**
     * Play's update service, played by the SDK's own FakeAppUpdateManager: a flexible update is found, its flow
     * started, the result handed on by the game activity, the download reported to the state listener, and
     * the update completed.
     */
    @Test
    public void flexibleUpdateRunsFromCheckToComplete() throws Exception {
        Activity game = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        FakeAppUpdateManager play = new FakeAppUpdateManager(game);
        play.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        Field manager = InAppUpdateProxy.class.getDeclaredField("mAppUpdateManager");
        manager.setAccessible(true);
        manager.set(null, play);
        final List<String> heard = new ArrayList<>();
        final AppUpdateInfo[] found = new AppUpdateInfo[1];
        try {
            InAppUpdateProxy.checkAppUpdateInfo(game, new InAppUpdateProxy.AppUpdateInfoTaskListener() {
                public void onSuccess(AppUpdateInfo info) { found[0] = info; }
                public void onComplete(AppUpdateInfo info) { heard.add("available " + info.availableVersionCode()); }
                public void onFailure(String errorCode) { heard.add(errorCode); }
            });
            shadowOf(Looper.getMainLooper()).idle();
            InAppUpdateProxy.AppUpdateInstallStateUpdatedListener states = new InAppUpdateProxy.AppUpdateInstallStateUpdatedListener("flexible") {
                @Override
                public void onStateUpdate(InstallState state) { heard.add("state " + InAppUpdateProxy.getInstallStatusString(state.installStatus())); }
            };
            InAppUpdateProxy.registerListener(states);
            assertTrue(InAppUpdateProxy.startUpdateFlowForResult(found[0], AppUpdateType.FLEXIBLE, game,
                    (requestCode, resultCode, data) -> heard.add("result " + requestCode + " " + resultCode), states));
            shadowOf(game).callOnActivityResult(MobaGameActivityTags.MAIN_APP_UPDATE_FLOW, Activity.RESULT_OK, null);
            play.userAcceptsUpdate();
            play.downloadStarts();
            play.downloadCompletes();
            InAppUpdateProxy.completeUpdate(new InAppUpdateProxy.CompleteUpdateListener() {
                public void onSuccess() { heard.add("completed"); }
                public void onComplete() {}
                public void onFailure(String errorCode) { heard.add(errorCode); }
            });
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[available 2, result " + MobaGameActivityTags.MAIN_APP_UPDATE_FLOW + " -1, state PENDING, state DOWNLOADING, "
                    + "state DOWNLOADED, state INSTALLING, completed]", heard.toString());
        } finally {
            manager.set(null, null);
        }
    }
}
