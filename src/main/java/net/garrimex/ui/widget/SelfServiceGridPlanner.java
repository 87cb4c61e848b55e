/*
 * Assigns each item a row and column on a grid with spanCount columns, given each item's width and
 * height in units. A growing list of boolean rows records which cells are taken. BACKFILL scans
 * from the top-left for every item, so a later small item can fill a hole left earlier. SEQUENTIAL
 * resumes from a cursor just after the previous item, which keeps reading order. The result lists
 * the placements in item order plus the total row count. The class is stateless, and each call
 * builds its own grid.
 */
package net.garrimex.ui.widget;

import java.util.ArrayList;
import java.util.List;

public final class SelfServiceGridPlanner {

    public enum FillMode {
        BACKFILL,
        SEQUENTIAL,
    }

    public interface SpanLookup {
        int getWidthUnits(int index);

        int getHeightUnits(int index);
    }

    public static class Placement {
        public final int row;
        public final int col;
        public final int widthUnits;
        public final int heightUnits;

        Placement(int row, int col, int widthUnits, int heightUnits) {
            this.row = row;
            this.col = col;
            this.widthUnits = widthUnits;
            this.heightUnits = heightUnits;
        }
    }

    public static class PlanResult {
        public final List<Placement> placements;
        /**
         * The number of rows covered by all placements; it is at least 1 when there is any item
         * and 0 when there are none.
         */
        public final int rowCount;

        PlanResult(List<Placement> placements, int rowCount) {
            this.placements = placements;
            this.rowCount = rowCount;
        }
    }

    private SelfServiceGridPlanner() {
    }

    public static PlanResult plan(int itemCount, int spanCount, SpanLookup lookup) {
        return plan(itemCount, spanCount, lookup, FillMode.BACKFILL);
    }

    public static PlanResult plan(int itemCount, int spanCount, SpanLookup lookup, FillMode fillMode) {
        int safeSpanCount = Math.max(1, spanCount);
        List<boolean[]> occupiedRows = new ArrayList<>();
        List<Placement> placements = new ArrayList<>(Math.max(0, itemCount));

        int rowCount = 0;
        // SEQUENTIAL mode: a cursor tracks where the previous item ended, so each
        // item is placed at or after that position instead of backfilling gaps.
        int seqCursorRow = 0;
        int seqCursorCol = 0;

        for (int i = 0; i < itemCount; i++) {
            // A null lookup gives 1×1. Height is also capped at spanCount: with 4 spans, a height
            // of 5 becomes 4.
            int widthUnits = clampUnits(lookup == null ? 1 : lookup.getWidthUnits(i), safeSpanCount);
            int heightUnits = clampUnits(lookup == null ? 1 : lookup.getHeightUnits(i), safeSpanCount);

            int[] slot;
            if (fillMode == FillMode.SEQUENTIAL) {
                slot = findSlotSequential(occupiedRows, safeSpanCount, widthUnits, heightUnits,
                        seqCursorRow, seqCursorCol);
                // Example with 4 spans: an item of width 2 placed at col 2 moves the cursor to col
                // 4, which wraps to col 0 of the next row.
                seqCursorRow = slot[0];
                seqCursorCol = slot[1] + widthUnits;
                if (seqCursorCol >= safeSpanCount) {
                    seqCursorRow = seqCursorRow + 1;
                    seqCursorCol = 0;
                }
            } else {
                slot = findSlotBackfill(occupiedRows, safeSpanCount, widthUnits, heightUnits);
            }
            markOccupied(occupiedRows, slot[0], slot[1], widthUnits, heightUnits);
            placements.add(new Placement(slot[0], slot[1], widthUnits, heightUnits));
            // rowCount grows to the bottom edge of the lowest placement.
            rowCount = Math.max(rowCount, slot[0] + heightUnits);
        }

        return new PlanResult(placements, Math.max(rowCount, itemCount <= 0 ? 0 : 1));
    }

    /**
     * The loop always ends, because ensureRows keeps adding empty rows and widthUnits never
     * exceeds spanCount. Example with 3 spans and widths 2, 2, 1: item 0 goes to (0,0), item 1 to
     * (1,0), and item 2 backfills (0,2). SEQUENTIAL would place item 2 at (1,2).
     */
    private static int[] findSlotBackfill(List<boolean[]> occupiedRows, int spanCount, int widthUnits, int heightUnits) {
        for (int row = 0; ; row++) {
            ensureRows(occupiedRows, spanCount, row + heightUnits);
            for (int col = 0; col <= spanCount - widthUnits; col++) {
                if (isFree(occupiedRows, row, col, widthUnits, heightUnits)) {
                    return new int[]{row, col};
                }
            }
        }
    }

    /**
     * startCol limits only the first row scanned; each later row is searched from col 0.
     */
    private static int[] findSlotSequential(List<boolean[]> occupiedRows, int spanCount, int widthUnits, int heightUnits, int startRow, int startCol) {
        int row = Math.max(0, startRow);
        int colLimit = Math.max(0, startCol);
        while (true) {
            ensureRows(occupiedRows, spanCount, row + heightUnits);
            for (int col = colLimit; col <= spanCount - widthUnits; col++) {
                if (isFree(occupiedRows, row, col, widthUnits, heightUnits)) {
                    return new int[]{row, col};
                }
            }
            row++;
            colLimit = 0;
        }
    }

    /**
     * Rows are added before isFree reads them, so a tall item never indexes past the end of the
     * list.
     */
    private static void ensureRows(List<boolean[]> occupiedRows, int spanCount, int targetRows) {
        while (occupiedRows.size() < targetRows) {
            occupiedRows.add(new boolean[spanCount]);
        }
    }

    private static boolean isFree(List<boolean[]> occupiedRows, int row, int col, int widthUnits, int heightUnits) {
        for (int r = row; r < row + heightUnits; r++) {
            boolean[] cells = occupiedRows.get(r);
            for (int c = col; c < col + widthUnits; c++) {
                if (cells[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void markOccupied(List<boolean[]> occupiedRows, int row, int col, int widthUnits, int heightUnits) {
        for (int r = row; r < row + heightUnits; r++) {
            boolean[] cells = occupiedRows.get(r);
            for (int c = col; c < col + widthUnits; c++) {
                cells[c] = true;
            }
        }
    }

    /**
     * Example with 4 spans: 0 or a negative value becomes 1, and 7 becomes 4.
     */
    private static int clampUnits(int units, int spanCount) {
        return units < 1 ? 1 : Math.min(units, spanCount);
    }
}
