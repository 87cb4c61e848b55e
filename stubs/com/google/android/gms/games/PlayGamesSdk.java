// Stand-in for the Play Games Services v2 SDK (play-services-games-v2), which the registry does
// not serve: the entry the game calls before any client. The games service itself is not rebuilt.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {}
}
