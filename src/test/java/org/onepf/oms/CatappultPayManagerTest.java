package org.onepf.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.appcoins.wallet.PurchaseActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CatappultPayManagerTest {

    /** The purchase goes to the wallet app, which answers "not paid"; that result reaches Unity's catappult object. */
    @Test
    public void unpaidPurchaseReachesUnity() throws Exception {
        ComponentName wallet = new ComponentName("com.appcoins.wallet", PurchaseActivity.class.getName());
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(wallet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(wallet, filter);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();

        CatappultPayManager.CatappultBuy(game, "https://pay.example.test/transaction?sku=gems");

        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(8001, request.requestCode);
        assertEquals("com.appcoins.wallet", request.intent.getPackage());
        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class, request.intent).setup().get();
        assertTrue(purchase.isFinishing());
        CatappultPayManager.onActivityResult(request.requestCode, shadowOf(purchase).getResultCode(), null);
        assertEquals("catappult PurchaseResponse " + Activity.RESULT_CANCELED, UnityPlayer.sentMessages.get(0));
    }
}
