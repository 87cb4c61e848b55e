package com.weltara.sdk.tiktok;

import android.app.Activity;
import android.os.Bundle;

/**
 * The TikTok app's way back: a login answer comes as the redirect URI (intent data), a share
 * answer as the result extras; each is handed to TikTok, then the screen closes.
 */
public class TikTokEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            TikTok.getInstance().handleAuthResponse(getIntent());
        } else {
            TikTok.getInstance().handleShare(getIntent());
        }
        finish();
    }
}
