/*
 * Draws text with an outline. onDraw lets the base TextView draw with a transparent text color,
 * then redraws each laid-out line twice with the view's own Paint. The first pass is a stroke in
 * strokeColor with the configured shadow; the second is a fill in textContentColor with no shadow.
 * Colors, stroke width and shadow are plain fields read at draw time, and their setters do not
 * invalidate, so changes show on the next draw. setTextSize reads strokeWidth, so the stroke width
 * must be set first for it to count. The gravity, font and decoration helpers map style strings
 * onto TextView and Paint settings.
 */
package app.zalrolio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.react.views.text.ReactFontManager;

public class OutlinedTextView extends AppCompatTextView {
    /**
     * Stroke width in pixels. Each line is also shifted right by this amount, and setTextSize adds
     * it to the size.
     */
    private int strokeWidth = 0;
    private int strokeColor;
    private int textContentColor;
    /**
     * The TextView's own Paint, so style and flag changes here also affect how the base class
     * measures and draws text.
     */
    private Paint paint;
    private float shadowRadius = 0f;
    private float shadowDx = 0f;
    private float shadowDy = 0f;
    private int shadowColor = 0;

    public OutlinedTextView(Context context) {
        super(context);
        initPaint(context);
    }

    public OutlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public OutlinedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {

        paint = getPaint();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public void setShadow(float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The transparent color stops super.onDraw from painting visible glyphs while it still
        // draws everything else. The outline and fill passes below then supply the visible text.
        setTextColor(Color.TRANSPARENT);
        super.onDraw(canvas);

        Layout layout = getLayout();
        String text = getText().toString();

        // Each line starts at its layout left edge plus the total left padding plus strokeWidth,
        // on its baseline plus the total top padding. For example, left 0, padding 4 and stroke 2
        // give x = 6.
        for (int index = 0; index < layout.getLineCount(); index++) {
            String line = text.substring(layout.getLineStart(index), layout.getLineEnd(index));
            float left = layout.getLineLeft(index);
            int baseline = layout.getLineBaseline(index);

            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            canvas.drawText(line, left + getTotalPaddingLeft() + strokeWidth, baseline + getTotalPaddingTop() , paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textContentColor);
            // The shadow is cleared so only the outline casts it. The fill is drawn over the
            // stroke, so only the stroke's outer half stays visible.
            paint.clearShadowLayer();
            canvas.drawText(line, left + getTotalPaddingLeft() + strokeWidth, baseline + getTotalPaddingTop() , paint);
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setTextContent(String textContent)
    {
        setText(textContent);
    }

    public void setTextContentColor(int color)
    {
        this.textContentColor = color;
    }

    /**
     * The size is taken as sp, with the value DisplayUtils.dpToPx gives for strokeWidth added to
     * it. For example, size 14 with stroke 2 gives 14 plus dpToPx(2).
     */
    public void setTextSize(int textSize)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + DisplayUtils.dpToPx(getContext(), this.strokeWidth));
    }

    /**
     * An empty or unknown value keeps that axis centered, so ("right", "") gives RIGHT |
     * CENTER_VERTICAL.
     */
    public void applyGravity(String horizontalAlign, String verticalAlign)
    {
        int horizontalGravity = Gravity.CENTER_HORIZONTAL;
        int verticalGravity = Gravity.CENTER_VERTICAL;

        if (!TextUtils.isEmpty(horizontalAlign))
        {
            switch (horizontalAlign)
            {
                case "left":
                    horizontalGravity = Gravity.LEFT;
                    break;
                case "center":
                    horizontalGravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "right":
                    horizontalGravity = Gravity.RIGHT;
                    break;
            }
        }

        if (!TextUtils.isEmpty(verticalAlign))
        {
            switch (verticalAlign)
            {
                case "top":
                    verticalGravity = Gravity.TOP;
                    break;
                case "center":
                    verticalGravity = Gravity.CENTER_VERTICAL;
                    break;
                case "bottom":
                    verticalGravity = Gravity.BOTTOM;
                    break;
            }
        }

        setGravity(horizontalGravity | verticalGravity);
    }

    /**
     * fontStyle must not be null, because a switch on a null String throws NullPointerException;
     * an unknown value means normal. ReactFontManager resolves the family name, so fonts known to
     * React Native can be used.
     */
    public void applyFont(String fontFamily, String fontStyle)
    {
        int style = 0;

        switch (fontStyle)
        {
            case "italic":
                style = Typeface.ITALIC;
                break;
            case "bold":
                style = Typeface.BOLD;
                break;
            case "normal":
            default:
                style = Typeface.NORMAL;
                break;
        }

        Typeface typeface =  ReactFontManager.getInstance().getTypeface(fontFamily, style, getContext().getAssets());
        setTypeface(typeface);
    }

    /**
     * Only the three listed values change the flags. "underline" and "line-through" each clear
     * both flags before setting their own; the combined value adds both. Any other string, such as
     * "none", leaves the current flags as they are.
     */
    public void setTextDecorationLine(String textDecorationLine)
    {
        switch (textDecorationLine)
        {
            case "underline":
                paint.setFlags((paint.getFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG)) | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case "line-through":
                paint.setFlags((paint.getFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG)) | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case "underline line-through":
                paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
        }
    }
}
