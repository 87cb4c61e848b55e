package com.mobile.legends.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import gameserver.YouTubeServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The phone's Google Play services app, which Robolectric lacks, as far as the app's sign-in uses
 * it: GoogleApiClient connections (they connect), OAuth tokens for the Google accounts on the
 * phone (in the form the YouTube stand-in reads), and the account chooser (it picks the last
 * Google account added to the phone, or cancels when there is none). Shadows go in @Config;
 * install() registers the chooser.
 */
public class PlayServices {
    public static final String ACCOUNT_TYPE = "com.google";

    public static final String PACKAGE = "com.google.android.gms";

    /**
     * Installs Play services' package with its data directory (the ads SDK keeps its settings in
     * that package's preferences) and registers its account chooser screen.
     */
    public static void install() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo gms = new PackageInfo();
        gms.packageName = PACKAGE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = PACKAGE;
        gms.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE).toString();
        packages.installPackage(gms);
        ComponentName chooser = new ComponentName(PACKAGE, AccountChooser.class.getName());
        packages.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chooser, filter);
    }

    /** Adds a Google account to the phone. */
    public static void addAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, ACCOUNT_TYPE));
    }

    public static class AccountChooser extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) {
                setResult(RESULT_CANCELED);
            } else {
                Account chosen = accounts[accounts.length - 1];
                setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, chosen.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, chosen.type));
            }
            finish();
        }
    }

    /** Tokens: one for each Google account on the phone; other names are refused. */
    @Implements(GoogleAuthUtil.class)
    public static class AuthUtil {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
                if (account.name.equals(accountName)) {
                    return YouTubeServer.tokenFor(accountName);
                }
            }
            throw new GoogleAuthException("BadUsername");
        }

        @Implementation
        protected static void clearToken(Context context, String token) {
        }
    }

    /**
     * The phone's credential service (Credential Manager), as Play services answers a Google
     * sign-in: a Google ID token credential for the last Google account added to the phone, or
     * "no credential" when there is none.
     */
    @Implements(android.credentials.CredentialManager.class)
    public static class Credentials {
        @Implementation
        protected void getCredential(Context context, android.credentials.GetCredentialRequest request,
                android.os.CancellationSignal cancellationSignal, java.util.concurrent.Executor executor,
                android.os.OutcomeReceiver<android.credentials.GetCredentialResponse, android.credentials.GetCredentialException> callback) {
            Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) {
                executor.execute(() -> callback.onError(new android.credentials.GetCredentialException(
                        android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL, "no account")));
                return;
            }
            String name = accounts[accounts.length - 1].name;
            String audience = GetSignInWithGoogleOption.createFrom(
                    request.getCredentialOptions().get(0).getCredentialRetrievalData()).getServerClientId();
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder().setId(name)
                    .setDisplayName(name.split("@")[0]).setIdToken(idToken(name, audience)).build();
            executor.execute(() -> callback.onResult(new android.credentials.GetCredentialResponse(
                    new android.credentials.Credential(credential.getType(), credential.getData()))));
        }

        /** An ID token in its JWT form, unsigned, for the account and the app's server client id. */
        private static String idToken(String account, String audience) {
            java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
            String claims = new org.json.JSONObject(java.util.Map.of("iss", "https://accounts.google.com", "aud", audience,
                    "sub", Integer.toHexString(account.hashCode()), "email", account)).toString();
            return base64.encodeToString("{\"alg\":\"none\"}".getBytes()) + "." + base64.encodeToString(claims.getBytes()) + ".";
        }
    }

    /** A GoogleApiClient built by the app talks to this phone's Play services. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {
        @RealObject
        private GoogleApiClient.Builder real;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<GoogleApiClient.OnConnectionFailedListener> failed = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            failed.add(listener);
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            return new Client(callbacks, failed);
        }
    }

    /** Connects on the main looper, as Play services answers a connection. */
    static class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private final List<OnConnectionFailedListener> failed;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failed) {
            this.callbacks = callbacks;
            this.failed = failed;
        }

        @Override
        public void connect(int signInMode) {
            connect();
        }

        @Override
        public void connect() {
            new Handler(Looper.getMainLooper()).post(() -> {
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public ConnectionResult blockingConnect() {
            throw new UnsupportedOperationException("blockingConnect");
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            throw new UnsupportedOperationException("blockingConnect");
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return connected ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.CANCELED);
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException("clearDefaultAccountAndReconnect");
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
            failed.add(listener);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.remove(listener);
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
            failed.remove(listener);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            return callbacks.contains(listener);
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return failed.contains(listener);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
