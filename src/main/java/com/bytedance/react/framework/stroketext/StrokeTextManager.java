/*
 * Acts as the React Native view manager for outlined, stroked text views. Most style props are not
 * applied as they arrive: their setters store values in manager fields, and
 * onAfterUpdateTransaction pushes all of them onto the view at the end of each update batch. Since
 * one manager serves many views, bindView saves the fields of the previously bound view in a weak
 * map and restores the saved values of the view now being updated. A few props (text, line height,
 * decoration, font padding) bypass this and are set on the view directly. Sentinel values left by
 * createViewInstance are turned into defaults when the batch is applied.
 */
package com.bytedance.react.framework.stroketext;

import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import app.zalrolio.internal.OutlinedTextView;

import java.util.WeakHashMap;

public class StrokeTextManager extends SimpleViewManager<OutlinedTextView> {

    public static final String REACT_CLASS = "RCTStrokeTextView";
    private static final String TAG = "StrokeTextManager";

    /**
     * Staged values for the view in mBoundView only, to be read by onAfterUpdateTransaction; a
     * setter for another view must run bindView first or it would overwrite this view's values.
     */
    private String mFontFamily;
    private int mTextSize;
    private String mTextStyle = "normal";
    private int mTextColor;
    private int mStrokeColor;
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    private int mShadowColor = 0;
    private float mShadowRadius = 0;
    private String mTextAlign = "center";
    private String mTextAlignVertical = "center";
    private int mStrokeWidth;

    private int mLeftPadding = 0;
    private int mRightPadding = 0;
    private int mTopPadding = 0;
    private int mBottomPadding = 0;

    /**
     * Saved staged values per view, keyed weakly so that entries for views no longer referenced
     * elsewhere can be collected.
     */
    private final WeakHashMap<OutlinedTextView, Object[]> mViewStates = new WeakHashMap<>();
    /**
     * The view whose values the staged fields currently hold, or null right after a drop.
     */
    private OutlinedTextView mBoundView;


    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Swaps the staged fields to another view. For example, with view A bound at text size 30,
     * binding B saves A's fields under A and loads B's saved array; binding A again saves B's and
     * brings back 30. A view without a saved entry simply inherits the current field values.
     */
    private void bindView(OutlinedTextView view) {
        if (view == mBoundView) {
            return;
        }
        if (mBoundView != null) {
            // The array order here must match the indices read back below; ints and floats are
            // boxed, so the restore casts must use the same Integer or Float types.
            mViewStates.put(mBoundView, new Object[]{mFontFamily, mTextSize, mTextStyle, mTextColor,
                    mStrokeColor, mOffsetX, mOffsetY, mShadowColor, mShadowRadius, mTextAlign,
                    mTextAlignVertical, mStrokeWidth, mLeftPadding, mRightPadding, mTopPadding,
                    mBottomPadding});
        }
        // Binding null, as createViewInstance does, only saves the old view's values and loads
        // nothing.
        Object[] s = view != null ? mViewStates.get(view) : null;
        if (s != null) {
            mFontFamily = (String) s[0];
            mTextSize = (Integer) s[1];
            mTextStyle = (String) s[2];
            mTextColor = (Integer) s[3];
            mStrokeColor = (Integer) s[4];
            mOffsetX = (Float) s[5];
            mOffsetY = (Float) s[6];
            mShadowColor = (Integer) s[7];
            mShadowRadius = (Float) s[8];
            mTextAlign = (String) s[9];
            mTextAlignVertical = (String) s[10];
            mStrokeWidth = (Integer) s[11];
            mLeftPadding = (Integer) s[12];
            mRightPadding = (Integer) s[13];
            mTopPadding = (Integer) s[14];
            mBottomPadding = (Integer) s[15];
        }
        mBoundView = view;
    }

    @Override
    protected OutlinedTextView createViewInstance(ThemedReactContext reactContext) {
        // Binding null first stores the previous view's values so the resets below do not destroy
        // them.
        bindView(null);
        // reset 默认属性
        mFontFamily = "";
        mTextStyle = "normal";
        mOffsetX = 0;
        mOffsetY = 0;
        mShadowColor = 0;
        mShadowRadius = 0;
        mTextAlign = "center";
        mTextAlignVertical = "center";

        mLeftPadding = 0;
        mTopPadding = 0;
        mRightPadding = 0;
        mBottomPadding = 0;

        // This later value replaces the 0 set above, so new views start with a shadow color of -1,
        // which as an Android ARGB int is opaque white.
        mShadowColor = -1;
        mStrokeWidth = -1;
        mTextSize = -1;
        mTextColor = 0;
        mStrokeColor = 0;

        OutlinedTextView strokeTextView = new OutlinedTextView(reactContext);
        // Assigned directly rather than through bindView, because the new view has no saved entry
        // yet and the fields already hold its fresh defaults.
        mBoundView = strokeTextView;
        return strokeTextView;
    }

    @ReactProp(name = "text")
    public void setText(OutlinedTextView view, String text) {
        // Set on the view at once; this value never enters the staged state.
        view.setTextContent(text);
    }

    @ReactProp(name = "textShadowOffset")
    public void setTextShadowOffset(OutlinedTextView view, ReadableMap shadowOffsetMap) {
        bindView(view);
        // Only keys present and not null are copied, so a partial map such as {width: 2} keeps the
        // earlier vertical offset.
        if (shadowOffsetMap != null) {
            if (shadowOffsetMap.hasKey("width") && !shadowOffsetMap.isNull("width")) {
                mOffsetX = (float) shadowOffsetMap.getDouble("width");
            }
            if (shadowOffsetMap.hasKey("height") && !shadowOffsetMap.isNull("height")) {
                mOffsetY = (float) shadowOffsetMap.getDouble("height");
            }
        }
    }

    @ReactProp(name = "color")
    public void setTextColor(OutlinedTextView view, String textColor) {
        bindView(view);
        // A null or unparsable color string throws and is caught here, leaving the earlier staged
        // color unchanged.
        try {
            mTextColor = Color.parseColor(textColor);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @ReactProp(name = "fontSize")
    public void setFontSize(OutlinedTextView view, int _textSize) {
        bindView(view);
        mTextSize = _textSize;
    }

    @ReactProp(name = "fontStyle")
    public void setFontStyle(OutlinedTextView view, String _textStyle) {
        bindView(view);
        mTextStyle = _textStyle;
    }

    @ReactProp(name = "fontWeight")
    public void setFontWeight(OutlinedTextView view, String _textStyle) {

    }

    @ReactProp(name = "lineHeight")
    public void setLineHeight(OutlinedTextView view, int lineHeight) {
        view.setLineHeight(lineHeight);
    }

    @ReactProp(name = "textAlign")
    public void setTextAlign(OutlinedTextView view, String textAlign) {
        bindView(view);
        mTextAlign = textAlign;
    }

    @ReactProp(name = "textDecorationLine")
    public void setTextDecorationLine(OutlinedTextView view, String textDecorationLine) {
        view.setTextDecorationLine(textDecorationLine);
    }

    @ReactProp(name = "textShadowColor")
    public void setTextShadowColor(OutlinedTextView view, String textColor) {
        bindView(view);
        try {
            mShadowColor = Color.parseColor(textColor);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @ReactProp(name = "fontFamily")
    public void setFontFamily(OutlinedTextView view, String fontFamily) {
        bindView(view);
        mFontFamily = fontFamily;
    }

    @ReactProp(name = "textShadowRadius")
    public void setTextShadowRadius(OutlinedTextView view, float radius) {
        bindView(view);
        mShadowRadius = radius;
    }

    @ReactProp(name = "includeFontPadding")
    public void setIncludeFontPadding(OutlinedTextView view, boolean padding) {
        view.setIncludeFontPadding(padding);
    }

    @ReactProp(name = "textAlignVertical")
    public void textAlignVertical(OutlinedTextView view, String textAlignVertical) {
        bindView(view);
        mTextAlignVertical = textAlignVertical;
    }


    @ReactProp(name = "strokeColor")
    public void setStrokeColor(OutlinedTextView view, String strokeColor) {
        bindView(view);
        try {
            mStrokeColor = Color.parseColor(strokeColor);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(OutlinedTextView view, int strokeWidth) {
        bindView(view);
        mStrokeWidth = strokeWidth;
    }

    @ReactProp(name = "strokePadding")
    public void setPadding(OutlinedTextView view, ReadableMap style) {
        bindView(view);
        if (style != null) {
            if (style.hasKey("left") && !style.isNull("left")) {
                mLeftPadding = style.getInt("left");
            }
            if (style.hasKey("top") && !style.isNull("top")) {
                mTopPadding = style.getInt("top");
            }
            if (style.hasKey("right") && !style.isNull("right")) {
                mRightPadding = style.getInt("right");
            }
            if (style.hasKey("bottom") && !style.isNull("bottom")) {
                mBottomPadding = style.getInt("bottom");
            }
            Log.d(TAG, "setPadding left = " + mLeftPadding +
                    ", mTopPadding = " + mTopPadding + ", mRightPadding = " + mRightPadding + ", mBottomPadding = " + mBottomPadding);
        }
    }

    /**
     * Applies every staged field to the view at the end of an update batch; defaults are written
     * back into the fields so the next saved snapshot keeps the resolved values.
     */
    @Override
    protected void onAfterUpdateTransaction(OutlinedTextView label) {
        bindView(label);
        // Zero stands for an unset color, so a color that parses to 0 (fully transparent black) is
        // shown as white as well.
        if (mTextColor == 0) {
            mTextColor = Color.parseColor("#FFFFFF");
        }
        label.setTextContentColor(mTextColor);

        // -1 from createViewInstance means no stroke width was given; it becomes 0.
        if (mStrokeWidth == -1) {
            mStrokeWidth = 0;
        }

        label.setStrokeWidth(mStrokeWidth);

        // -1 means no font size was given, so the text falls back to size 20.
        if (mTextSize == -1) {
            mTextSize = 20;
        }
        label.setTextSize(mTextSize);

        label.setStrokeColor(mStrokeColor);

        label.applyGravity(mTextAlign, mTextAlignVertical);
        label.applyFont(mFontFamily, mTextStyle);
        label.setShadow(mShadowRadius, mOffsetX, mOffsetY, mShadowColor);
        label.setPadding(
                mLeftPadding,
                mTopPadding,
                mRightPadding,
                mBottomPadding
        );
    }

    @Override
    public void onDropViewInstance(OutlinedTextView view) {
        super.onDropViewInstance(view);
        // Clearing this keeps bindView from saving values into the map for a view that has been
        // removed.
        if (view == mBoundView) {
            mBoundView = null;
        }
    }

    @Override
    public void setBackgroundColor(OutlinedTextView view, int color) {
        super.setBackgroundColor(view, color);
    }
}
