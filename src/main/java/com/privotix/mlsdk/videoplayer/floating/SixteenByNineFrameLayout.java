/*
 * Frame layout that sizes itself to an aspect ratio (16:9 unless changed) inside the space its
 * parent offers, and measures its children at exactly that size.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.content.Context;
import android.widget.FrameLayout;

public class SixteenByNineFrameLayout extends FrameLayout {

    private float mAspectRatio = 16f / 9f;

    public SixteenByNineFrameLayout(Context context) {
        super(context);
    }

    public void setAspectRatio(float aspectRatio) {
        // Non-positive ratios and the current value are ignored, so only a real change triggers a
        // relayout.
        if (aspectRatio > 0 && aspectRatio != mAspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在给定尺寸内按宽高比收缩较长的一边，并以 EXACTLY 测量子视图
        int mwSize = MeasureSpec.getSize(widthMeasureSpec);
        int mhSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = mwSize;
        int height = mhSize;
        if (width > 0 && height > 0) {
            float aspectRatio = (float) width / height;
            // Example at 16:9: 2000x900 is wider than the ratio, so width becomes 1600; if either
            // side is 0, both pass through unchanged.
            if (aspectRatio > mAspectRatio) {
                width = Math.round(height * mAspectRatio);
            } else {
                height = Math.round(width / mAspectRatio);
            }
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
