/*
 * Starts a purchase by opening a URL in another app and reports the outcome to Unity. CatappultBuy
 * starts a VIEW intent with request code 8001, preferring a known store or wallet app. The hosting
 * activity must pass its results to the static onActivityResult, which handles only code 8001.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Method;

public class CatappultPayManager {
    private static String TAG = CatappultPayManager.class.getSimpleName();

    public static void CatappultBuy(Activity activity, String url){
        Intent target = buildTargetIntent(activity, url);
        try {
            // 8001 must match the case in onActivityResult, or the result is dropped; launch
            // failures such as no handler are only logged.
            activity.startActivityForResult(target, 8001);
        } catch (Exception e) {
            Log.e(TAG, "CatappultBuy, Exception: " + e);
        }
    }

    private static Intent buildTargetIntent(Activity activity, String url) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setData(Uri.parse(url));

        // Aptoide wins as soon as it is found; otherwise the wallet is used if present
        for(ResolveInfo resInfo : activity.getApplicationContext().getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
            if(resInfo.activityInfo.packageName.equals("cm.aptoide.pt")) {
                target.setPackage(resInfo.activityInfo.packageName);
                break;
            }else if(resInfo.activityInfo.packageName.equals("com.appcoins.wallet")) {
                target.setPackage(resInfo.activityInfo.packageName);
            }
        }
        return target;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case 8001:
                // Forward the result to Unity via reflection
                try {
                    Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                    Method unitySendMessage = unityPlayer.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
                    // Calls the PurchaseResponse method on Unity's "catappult" object with the
                    // result code as text, so RESULT_OK (-1) becomes "-1".
                    unitySendMessage.invoke(unityPlayer, "catappult", "PurchaseResponse", String.valueOf(resultCode));
                } catch (Exception e) {
                    // When the Unity player class is absent, the result is only logged.
                    Log.d(TAG, "onActivityResult, Exception:" + e.toString());
                }
                break;
        }
    }
}
