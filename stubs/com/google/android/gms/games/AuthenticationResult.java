// Stand-in for the Play Games Services v2 SDK (play-services-games-v2), which the registry does
// not serve: the answer of GamesSignInClient.isAuthenticated().
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
