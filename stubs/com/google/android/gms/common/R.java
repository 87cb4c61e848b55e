// Stand-in for the R class of play-services-basement that an app build generates from the
// library's resources (this build packages only the app's resources): the one string the Google
// Play services libraries here look up, at the id res/values/public.xml pins for it.
package com.google.android.gms.common;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int common_google_play_services_unknown_issue = 0x7f0e0200;
    }
}
