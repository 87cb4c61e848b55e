package com.bytedance.react.framework.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The debug button's menu on non-release bundles: 0 closes it, 1 opens React's developer menu.
 */
public class DebugOptionsDialog {
    public interface OptionSelectListener {
        void onOptionsSelect(int which);
    }

    public static void show(Activity activity, final OptionSelectListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Close", "Developer menu"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOptionsSelect(which);
                        }
                    }
                })
                .show();
    }
}
