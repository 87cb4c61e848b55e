/*
 * Fills a flow layout with one outlined text tag per profile field, all drawn in a single
 * caller-given colour. Each bind replaces the previous tags and hides the view when the list is
 * null or empty.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.garrimex.utils.Styles;

public class GarriMexFaqProfileFieldsView extends GarriMexFlowLayout {

    public GarriMexFaqProfileFieldsView(Context context) {
        this(context, null);
    }

    public GarriMexFaqProfileFieldsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexFaqProfileFieldsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views are cleared before the empty check, so binding an empty list also drops the old tags.
     */
    public void bind(List<String> fields, int color) {
        removeAllViews();
        if (fields == null || fields.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        for (String field : fields) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, dpToPx(7), 0);

            TextView tag = new TextView(getContext());
            // A transparent fill with a stroke width argument of 1 in the given colour gives an
            // outline-only pill, and the 7dp right margin separates tags in the flow.
            tag.setBackground(Styles.getFilledDrawableWithStroke(getContext(), Color.TRANSPARENT, color, 999.0F, 1));
            Styles.reRenderTextView(tag, field, color, true, 12);
            tag.setPadding(dpToPx(9), dpToPx(3), dpToPx(9), dpToPx(4));
            addView(tag, params);
        }
    }
}
