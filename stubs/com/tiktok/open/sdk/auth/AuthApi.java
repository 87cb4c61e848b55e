// Stand-in for the TikTok OpenSDK's login (not served by any registry; the TikTok app is an outside
// host). authorize() hands the request, with its PKCE code challenge, to the installed TikTok app;
// the app answers by opening the redirect URI with code, state or error parameters, which
// getAuthResponseFromIntent reads back.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tiktok.open.sdk.auth.utils.PKCEUtils;
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;

public class AuthApi {
    public static final String ACTION_AUTHORIZE = "com.tiktok.open.sdk.action.AUTHORIZE";

    public enum AuthMethod {
        TikTokApp
    }

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    /** Returns false when no TikTok app is installed to take the request. */
    public boolean authorize(AuthRequest request, AuthMethod method) {
        String pkg = TikTokAppCheckUtil.INSTANCE.installedPackage(activity);
        if (pkg == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(pkg)
                .putExtra("client_key", request.clientKey)
                .putExtra("scope", request.scope)
                .putExtra("redirect_uri", request.redirectUri)
                .putExtra("code_challenge", PKCEUtils.INSTANCE.codeChallenge(request.codeVerifier))
                .putExtra("code_challenge_method", "S256")
                .putExtra("state", request.state)
                .putExtra("language", request.language)
                .putExtra("caller_package", activity.getPackageName());
        activity.startActivity(intent);
        return true;
    }

    /** The answer carried by a redirect to redirectUrl, or null when the intent is none. */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri data = intent.getData();
        if (data == null || !data.toString().startsWith(redirectUrl)) {
            return null;
        }
        int errorCode = 0;
        String error = data.getQueryParameter("error_code");
        if (error != null) {
            try {
                errorCode = Integer.parseInt(error);
            } catch (NumberFormatException e) {
                errorCode = -1;
            }
        }
        return new AuthResponse(data.getQueryParameter("code"), data.getQueryParameter("state"),
                errorCode, data.getQueryParameter("error_description"));
    }
}
