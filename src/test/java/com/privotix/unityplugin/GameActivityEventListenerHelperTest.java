package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A plugin's listener, made as C# makes it (a proxy of the interface), on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityEventListenerHelperTest {
    @Test
    public void aRegisteredListenerGetsTheGameScreensEventsUntilUnregistered() {
        ActivityController<MobaGameUnityActivity> controller =
                Robolectric.buildActivity(MobaGameUnityActivity.class).setup();
        Activity activity = controller.get();
        List<String> events = new ArrayList<>();
        GameActivityEventListenerInterface custom = (GameActivityEventListenerInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {GameActivityEventListenerInterface.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "listener";
                        default:
                            events.add(method.getName() + (args[0] == activity ? "" : " on another activity"));
                            return null;
                    }
                });

        GameActivityEventListenerHelper.RegistListener(activity, custom,
                GameActivityEventListenerHelper.CreateTargetListener(activity));
        controller.pause().stop().restart().resume();
        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("onStop", "onStart", "onActivityResult"), events);

        GameActivityEventListenerHelper.UnRegistListener(custom);
        controller.pause().stop();
        assertEquals(3, events.size());
    }
}
