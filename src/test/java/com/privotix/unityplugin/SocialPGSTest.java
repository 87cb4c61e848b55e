package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.OutcomeReceiver;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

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

    /** The phone's credential service, which Robolectric leaves silent, as it answers with no Google account. */
    @Implements(android.credentials.CredentialManager.class)
    public static class ShadowCredentialServiceWithoutAccounts {
        @Implementation
        protected void getCredential(Context context, android.credentials.GetCredentialRequest request,
                CancellationSignal cancellationSignal, Executor executor,
                OutcomeReceiver<android.credentials.GetCredentialResponse, android.credentials.GetCredentialException> callback) {
            executor.execute(() -> callback.onError(new android.credentials.GetCredentialException(
                    android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL, "no account")));
        }
    }

    /** Credential Manager's "no credential" answer reaches the sign-in listener as a failure. */
    @Test
    @Config(shadows = ShadowCredentialServiceWithoutAccounts.class)
    public void googleSignInReportsTheCredentialManagerError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        SocialGooglePlayHelper helper = new SocialGooglePlayHelper(activity, "client-id");
        helper.setSignInListener(new SocialGooglePlayHelper.SignInListener() {
            public void onSignInSucceeded(String email, String id, String idToken) { results.add("succeeded"); }
            public void onSignInSilently(String email, String id, String idToken) { results.add("silently"); }
            public void onSignInFailed(String errorMsg) { results.add(errorMsg); }
        });
        helper.signIn();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[onError androidx.credentials.exceptions.NoCredentialException: no account]", results.toString());
        assertFalse(helper.isSignedIn());
    }
}
