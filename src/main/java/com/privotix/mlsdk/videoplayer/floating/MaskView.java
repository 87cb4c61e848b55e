package com.privotix.mlsdk.videoplayer.floating;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Covers the player in black until the first video size is known. */
public class MaskView extends View {
    public MaskView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
