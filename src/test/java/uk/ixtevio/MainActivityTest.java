package uk.ixtevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import gameserver.LicenceServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import uk.ixtevio.modmenu.FloatingModMenuService;

/** The uk.ixtevio launcher: its key login against the licence server stand-in, which refuses every key. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityTest {
    private static LicenceServer licence;
    private static SSLSocketFactory phoneSockets;

    @BeforeClass
    public static void startLicenceServer() throws Exception {
        licence = new LicenceServer();
        phoneSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(licence.clientSocketFactory());
    }

    @AfterClass
    public static void stopLicenceServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(phoneSockets);
        licence.close();
    }

    @Before
    public void allowOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.URL = licence.url();
    }

    @Test
    public void startShowsTheLoginDialogAndStartsTheGameActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndWrongKeysAreRefusedAndTheDialogStays() {
        Robolectric.buildActivity(MainActivity.class).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, "PLAY GAME").performClick();
        assertNotNull(find(dialog, "PLEASE ENTER YOUR KEY"));

        find(dialog, "User").setText("player1");
        find(dialog, "input key here").setText("not-a-key");
        find(dialog, "PLAY GAME").performClick();
        assertNotNull(find(dialog, "INVALID KEY"));
        assertMenuNotStarted();
    }

    @Test
    public void failedRequestShowsTheFailureAndStartsNoMenu() {
        MainActivity.URL = "https://127.0.0.1:1/";
        Robolectric.buildActivity(MainActivity.class).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, "input key here").setText("any");
        find(dialog, "PLAY GAME").performClick();
        assertTrue(textStartingWith(dialog, "LOGIN FAILED"));
        assertMenuNotStarted();
    }

    @Test
    public void savedLoginIsFilledInOnTheNextStart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, "User").setText("player1");
        find(dialog, "input key here").setText("k-123");
        find(dialog, "PLAY GAME").performClick();

        Robolectric.buildActivity(MainActivity.class).setup();
        View next = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("player1", find(next, "player1").getText().toString());
        assertEquals("k-123", find(next, "k-123").getText().toString());
    }

    @Test
    public void telegramButtonOpensTheChannelAndStartsNoMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "MY TELEGRAM").performClick();
        assertEquals("https://t.me/example_channel", shadowOf(activity).getNextStartedActivity().getDataString());
        assertMenuNotStarted();
    }

    @Test
    public void withoutOverlayPermissionItAsksForItInstead() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(activity).getNextStartedActivity(); // the game activity, started after it
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Overlay permission is required"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pastExpiryDateShowsTheExpiredDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.cekExpired(activity);
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("MOD MENU EXPIRED!!", shadowOf(expired).getTitle().toString());
    }

    private static void assertMenuNotStarted() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(FloatingModMenuService.class.getName().equals(service.getComponent().getClassName()));
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text view showing the text, or that hint. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString().trim())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean textStartingWith(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (textStartingWith(((ViewGroup) view).getChildAt(i), start)) {
                    return true;
                }
            }
        }
        return false;
    }
}
