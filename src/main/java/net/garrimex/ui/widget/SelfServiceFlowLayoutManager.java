/*
 * Lays out RecyclerView items on a fixed-column grid where an item may span several columns and
 * rows. Sizes come from the adapter when it implements SpanSizeProvider, and are 1×1 otherwise.
 * calculateItemRects asks SelfServiceGridPlanner for cell positions and turns each one into a
 * pixel Rect cached in itemRects. onMeasure and onLayoutChildren both rebuild that cache, and fill
 * attaches only the items that intersect the visible area. The manager does not scroll, so it
 * reports the full content height, limited only by the height spec. The cache is rebuilt when the
 * width, item count, layout direction or fill mode changes.
 */
package net.garrimex.ui.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SelfServiceFlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Units are grid cells; the planner clamps each value to the range 1..spanCount.
     */
    public interface SpanSizeProvider {
        int getItemWidthUnits(int position);
        int getItemHeightUnits(int position);
    }

    /**
     * The constructor clamps these: at least one column, and gaps and minimum row height of at
     * least zero.
     */
    private final int spanCount;
    private final int horizontalGapPx;
    private final int verticalGapPx;
    private final int minRowUnitHeightPx;

    /**
     * Keyed by adapter position, because the planner returns its placements in item order.
     */
    private final SparseArray<Rect> itemRects = new SparseArray<>();
    private int contentHeight;
    /**
     * Subtracted from every rect's top when children are laid out; onLayoutChildren clamps it to
     * the scrollable range.
     */
    private int verticalOffset;

    private SelfServiceGridPlanner.FillMode fillMode = SelfServiceGridPlanner.FillMode.BACKFILL;

    private RecyclerView recyclerView;
    /**
     * Snapshot of the inputs from the last layout-time calculation, which needRecalculate compares
     * against the current state.
     */
    private int lastLayoutWidth;
    private int lastItemCount;
    private boolean lastIsRtl;

    public SelfServiceFlowLayoutManager(int spanCount, int horizontalGapPx, int verticalGapPx, int minRowUnitHeightPx) {
        this.spanCount = Math.max(1, spanCount);
        this.horizontalGapPx = Math.max(0, horizontalGapPx);
        this.verticalGapPx = Math.max(0, verticalGapPx);
        this.minRowUnitHeightPx = Math.max(0, minRowUnitHeightPx);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * With scrolling disabled, every item must fit in the height the parent grants; items beyond
     * it are simply not attached.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return 0;
    }

    /**
     * Auto-measure is off so the RecyclerView calls the onMeasure override below, which sizes the
     * view to the planned grid.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        // The width comes from the spec because getWidth() may not be set yet during the first
        // measure.
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int availableWidth = widthSize;
        if (availableWidth <= 0) {
            // No usable width yet: skip grid planning and use the default measurement.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        if (getItemCount() == 0) {
            setMeasuredDimension(availableWidth, 0);
            return;
        }

        calculateItemRects(availableWidth);

        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        // UNSPECIFIED keeps the full content height. Example: with contentHeight 900 and AT_MOST
        // 600, the measured height is 600; with EXACTLY 600, it is also 600.
        int measuredHeight = contentHeight;
        if (heightMode == View.MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(contentHeight, heightSize);
        }

        setMeasuredDimension(availableWidth, measuredHeight);
    }

    @Override
    public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        // An empty adapter removes all children and resets the cached geometry.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            verticalOffset = 0;
            contentHeight = 0;
            return;
        }

        // onMeasure fills itemRects without updating the snapshot fields, so the first layout pass
        // recomputes using getWidth().
        if (needRecalculate()) {
            calculateItemRects(getWidth());
            lastLayoutWidth = getWidth();
            lastItemCount = getItemCount();
            lastIsRtl = isRtl();
            // When the content is shorter than the viewport, maxOffset is 0 and the offset resets
            // to 0.
            int maxOffset = Math.max(0, contentHeight - getVerticalSpace());
            verticalOffset = Math.min(verticalOffset, maxOffset);
        }

        // Every pass scraps all children and re-adds the visible ones, so no view is kept across
        // layouts outside the recycler.
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
    }

    private boolean needRecalculate() {
        return itemRects.size() == 0
                || lastLayoutWidth != getWidth()
                || lastItemCount != getItemCount()
                || lastIsRtl != isRtl();
    }

    /**
     * Example: width 1000, padding 20 on each side, 4 spans and an 8px gap give usable width 960
     * and unitWidth (960 - 24) / 4 = 234. The cells are square unless minRowUnitHeightPx is
     * larger.
     */
    private void calculateItemRects(int availableWidth) {
        itemRects.clear();

        int usableWidth = availableWidth - getPaddingLeft() - getPaddingRight();
        int unitWidth = Math.max(1, (usableWidth - horizontalGapPx * (spanCount - 1)) / spanCount);
        int unitHeight = Math.max(unitWidth, minRowUnitHeightPx);
        int cursorTop = getPaddingTop();

        SpanSizeProvider provider = getSpanProvider();
        SelfServiceGridPlanner.PlanResult planResult = SelfServiceGridPlanner.plan(
                getItemCount(),
                spanCount,
                new SelfServiceGridPlanner.SpanLookup() {
                    @Override
                    public int getWidthUnits(int position) {
                        return provider == null ? 1 : provider.getItemWidthUnits(position);
                    }

                    @Override
                    public int getHeightUnits(int position) {
                        return provider == null ? 1 : provider.getItemHeightUnits(position);
                    }
                },
                fillMode
        );
        boolean rtl = isRtl();

        // The loop index is the adapter position, because the planner adds one placement per item
        // in order.
        for (int index = 0; index < planResult.placements.size(); index++) {
            SelfServiceGridPlanner.Placement placement = planResult.placements.get(index);
            int widthUnits = placement.widthUnits;
            int heightUnits = placement.heightUnits;
            int row = placement.row;
            int col = placement.col;

            // A multi-unit span includes the gaps it covers. Example: 2 units of 234 with an 8px
            // gap gives 2 × 234 + 8 = 476.
            int width = unitWidth * widthUnits + horizontalGapPx * (widthUnits - 1);
            int height = unitHeight * heightUnits + verticalGapPx * (heightUnits - 1);
            int left;
            // Example with the numbers above: col 0 and width 234 give left = 1000 - 20 - 0 - 234
            // = 746, so the item is flush with the right padding.
            if (rtl) {
                // RTL: col 0 sits at the right edge and columns advance leftward,
                // measured from the right padding.
                int trailingNormal = col * (unitWidth + horizontalGapPx);
                int leftEdge = availableWidth - getPaddingRight() - trailingNormal - width;
                left = leftEdge;
            } else {
                left = getPaddingLeft() + col * (unitWidth + horizontalGapPx);
            }
            int top = getPaddingTop() + row * (unitHeight + verticalGapPx);
            Rect rect = new Rect(left, top, left + width, top + height);
            itemRects.put(index, rect);
            // cursorTop tracks the lowest bottom edge and starts at the top padding, so the
            // content height is at least the sum of both paddings.
            cursorTop = Math.max(cursorTop, rect.bottom);
        }

        contentHeight = cursorTop + getPaddingBottom();
    }

    private void fill(RecyclerView.Recycler recycler) {
        // The visible window is expressed in content coordinates, shifted down by verticalOffset.
        Rect displayRect = new Rect(
                getPaddingLeft(),
                verticalOffset + getPaddingTop(),
                getWidth() - getPaddingRight(),
                verticalOffset + getVerticalSpace() + getPaddingTop()
        );

        for (int index = 0; index < getItemCount(); index++) {
            Rect itemRect = itemRects.get(index);
            // Items outside the window are never requested from the recycler.
            if (itemRect == null || !Rect.intersects(displayRect, itemRect)) {
                continue;
            }

            View child = recycler.getViewForPosition(index);
            addView(child);
            // An exact spec forces each child to fill its cell regardless of its own layout
            // params.
            measureChildExact(child, itemRect.width(), itemRect.height());
            // Subtracting the offset converts content coordinates into this view's coordinates.
            layoutDecorated(child, itemRect.left, itemRect.top - verticalOffset, itemRect.right, itemRect.bottom - verticalOffset);
        }
    }

    private void measureChildExact(View child, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(1, width), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(1, height), View.MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The reference is kept for adapter lookup and layout direction. While detached it is
        // null, so isRtl returns false and every item is sized 1×1.
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private SpanSizeProvider getSpanProvider() {
        RecyclerView.Adapter<?> adapter = getRecyclerView() == null ? null : getRecyclerView().getAdapter();
        if (adapter instanceof SpanSizeProvider) {
            return (SpanSizeProvider) adapter;
        }
        return null;
    }

    private boolean isRtl() {
        RecyclerView rv = getRecyclerView();
        if (rv == null) return false;
        return ViewCompat.getLayoutDirection(rv) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public SelfServiceGridPlanner.FillMode getFillMode() {
        return fillMode;
    }

    /**
     * A null mode becomes BACKFILL, and setting the current mode is a no-op. Clearing itemRects
     * makes needRecalculate true on the requested layout.
     */
    public void setFillMode(SelfServiceGridPlanner.FillMode fillMode) {
        if (fillMode == null) fillMode = SelfServiceGridPlanner.FillMode.BACKFILL;
        if (this.fillMode == fillMode) return;
        this.fillMode = fillMode;
        itemRects.clear();
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    /**
     * The value comes from the last calculateItemRects call; it is 0 after an empty-adapter
     * layout.
     */
    public int getContentHeight() {
        return contentHeight;
    }
}
