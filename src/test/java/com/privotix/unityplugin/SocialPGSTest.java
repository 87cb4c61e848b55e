package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mobile.legends.host.PlayServices;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocialPGSTest {
    /** With no Play Games player signed in, Unity hears "0" and a failed server access as "". */
    @Test
    public void signInCheckAndServerAccessAnswerUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        SocialPGS.Init(activity);
        SocialPGS.SetClientId("client-id");
        SocialPGS.SetGameObject("PGS");
        SocialPGS.IsAuthenticated();
        SocialPGS.RequestServerSideAccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[PGS OnAuthenticated 0, PGS OnRequestServerSideAccess ]", UnityPlayer.sentMessages.toString());
    }

    /**
     * With no Google account on the phone, Credential Manager's "no credential" answer reaches the
     * sign-in listener as a failure; with one, its Google ID token credential signs the player in.
     */
    @Test
    @Config(shadows = PlayServices.Credentials.class)
    public void googleSignInFollowsTheCredentialManagerAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        SocialGooglePlayHelper helper = new SocialGooglePlayHelper(activity, "client-id");
        helper.setSignInListener(new SocialGooglePlayHelper.SignInListener() {
            public void onSignInSucceeded(String email, String id, String idToken) { results.add("succeeded " + email + " " + id); }
            public void onSignInSilently(String email, String id, String idToken) { results.add("silently"); }
            public void onSignInFailed(String errorMsg) { results.add(errorMsg); }
        });
        signIn(helper, results);
        assertEquals("[onError androidx.credentials.exceptions.NoCredentialException: no account]", results.toString());
        assertFalse(helper.isSignedIn());

        results.clear();
        PlayServices.addAccount("player@example.com");
        signIn(helper, results);
        assertEquals("[succeeded player@example.com player]", results.toString());
        assertTrue(helper.isSignedIn());
    }

    private static void signIn(SocialGooglePlayHelper helper, List<String> results) throws InterruptedException {
        helper.signIn();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
