package com.weltara.sdk.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.privotix.unityplugin.FileProviderCache;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.utils.PKCEUtils;
import com.tiktok.open.sdk.share.ShareApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** TikTok share and login: the request handed to the TikTok app, and its answer through TikTokEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class TikTokTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field instance = TikTok.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        FileProviderCache.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.zhiliaoapp.musically";
        shadowOf(activity.getPackageManager()).installPackage(app);
        TikTok.getInstance().init(activity, "client-key");
    }

    @Test
    public void imageShareReachesTheAppAndItsAnswerTheListener() throws Exception {
        File image = new File(activity.getExternalFilesDir(null), "shot.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        TikTok.getInstance().share("{\"shareType\":0,\"sharePaths\":\"" + image.getPath() + "\",\"hashTags\":\"[\\\"victory\\\",\\\"\\\"]\"}",
                new TikTok.ShareEventListener() {
                    public void onSucceeded() {
                        results.add("shared");
                    }

                    public void onFailed(int errorCode, String errorMsg, int subErrorCode) {
                        results.add("failed " + errorCode + " " + errorMsg);
                    }
                });

        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareApi.ACTION_SHARE, request.getAction());
        assertEquals("com.zhiliaoapp.musically", request.getPackage());
        assertEquals("IMAGE", request.getStringExtra("tiktok.share.media_type"));
        assertEquals("[content://com.mobile.legends.fileprovider/external_files/shot.png]",
                request.getStringArrayListExtra("tiktok.share.media_paths").toString());
        assertEquals("[victory]", request.getStringArrayListExtra("_aweme_open_sdk_params_hashtag_list").toString());
        assertEquals(TikTokEntryActivity.class.getName(), request.getStringExtra("tiktok.share.caller_local_entry"));

        Intent answer = new Intent(activity, TikTokEntryActivity.class)
                .putExtra(ShareApi.KEY_STATE, request.getStringExtra(ShareApi.KEY_STATE))
                .putExtra(ShareApi.KEY_ERROR_CODE, 0);
        Robolectric.buildActivity(TikTokEntryActivity.class, answer).setup();
        assertEquals("[shared]", results.toString());
    }

    @Test
    public void loginSendsTheCodeChallengeAndRejectsAnAnswerForAnotherRequest() {
        TikTok.LoginEventListener listener = new TikTok.LoginEventListener() {
            public void onSucceeded(String code) {
                results.add("code " + code);
            }

            public void onFailed(int errorCode, String errorMsg) {
                results.add("failed " + errorCode);
            }
        };
        TikTok.getInstance().authorize(listener);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthApi.ACTION_AUTHORIZE, request.getAction());
        assertEquals(PKCEUtils.INSTANCE.codeChallenge(TikTok.getInstance().getCodeVerifier()),
                request.getStringExtra("code_challenge"));
        assertNull(request.getStringExtra("code_verifier"));

        String redirect = TikTok.getInstance().getRedirectUri();
        Robolectric.buildActivity(TikTokEntryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + "?code=c1&state=other"))).setup();
        TikTok.getInstance().authorize(listener);
        Robolectric.buildActivity(TikTokEntryActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(redirect + "?code=c2&state=" + request.getStringExtra("state")))).setup();
        assertEquals("[failed -30003, code c2]", results.toString());
    }
}
