// Stand-in for the UniWebView engine plug-in's web view dialog (it ships inside the Unity plug-in,
// which no registry serves). It is a plain full-screen Dialog under the name the C# side gives
// it, so that views can be laid over it; it loads no page.
package com.onevcat.uniwebview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class UniWebViewDialog extends Dialog {
    /** A dialog named name, known to UniWebViewManager until it is dismissed. */
    public UniWebViewDialog(Context context, String name) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.rgb(32, 48, 72));
        setContentView(page);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(32, 48, 72)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnDismissListener(dialog -> UniWebViewManager.getInstance().remove(name));
        UniWebViewManager.getInstance().add(name, this);
    }
}
