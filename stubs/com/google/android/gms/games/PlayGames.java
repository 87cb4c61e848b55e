// Stand-in for the Play Games Services v2 SDK (play-services-games-v2), which the registry does
// not serve. No Play Games account exists on this machine: the sign-in check answers "not
// signed in", and every call that needs a player fails through its Task with SIGN_IN_REQUIRED,
// as the real clients do for a player who is not signed in.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    private PlayGames() {}

    private static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static final class GamesSignInClient {
        public Task<AuthenticationResult> isAuthenticated() {
            return Tasks.forResult(new AuthenticationResult(false));
        }

        public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
            return signInRequired();
        }
    }

    public static final class PlayersClient {
        public Task<String> getCurrentPlayerId() {
            return signInRequired();
        }
    }

    public static final class LeaderboardsClient {
        public void submitScore(String leaderboardId, long score) {}

        public Task<Intent> getAllLeaderboardsIntent() {
            return signInRequired();
        }

        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            return signInRequired();
        }
    }

    public static final class AchievementsClient {
        public Task<Intent> getAchievementsIntent() {
            return signInRequired();
        }

        public void unlock(String id) {}
    }
}
