package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** VK share as Unity calls it: the VK SDK's share dialog opens with the game's text, link and image. */
@RunWith(RobolectricTestRunner.class)
public class VKShareTest {

    @Test
    public void shareOpensTheVkDialogWithTheGamesContent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(activity.getCacheDir(), "share.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFC82828);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        VKManager.Init(activity, "1234567", "channel", "5.131");
        VKManager.SetCallback("VKGo");
        HashMap<String, String> share = new HashMap<>();
        share.put("url", image.getPath());
        share.put("description", "Victory!");
        share.put("title", "Match");
        share.put("link", "https://example.com/m/1");
        VKManager.Share(share);
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        assertNotNull(dialog);
        EditText text = dialog.getDialog().findViewById(com.vk.sdk.R.id.shareText);
        assertEquals("Victory!", text.getText().toString());
        TextView linkTitle = dialog.getDialog().findViewById(com.vk.sdk.R.id.linkTitle);
        assertEquals("Match", linkTitle.getText().toString());
        LinearLayout images = dialog.getDialog().findViewById(com.vk.sdk.R.id.imagesContainer);
        assertEquals(1, images.getChildCount());
    }
}
