package net.garrimex.ui.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SelfServiceGridPlannerTest {

    private static SelfServiceGridPlanner.SpanLookup sizes(int[] widths, int[] heights) {
        return new SelfServiceGridPlanner.SpanLookup() {
            @Override
            public int getWidthUnits(int index) {
                return widths[index];
            }

            @Override
            public int getHeightUnits(int index) {
                return heights[index];
            }
        };
    }

    /** Each placement as "row,col wxh". */
    private static List<String> cells(SelfServiceGridPlanner.PlanResult result) {
        List<String> cells = new ArrayList<>();
        for (SelfServiceGridPlanner.Placement p : result.placements) {
            cells.add(p.row + "," + p.col + " " + p.widthUnits + "x" + p.heightUnits);
        }
        return cells;
    }

    /** Back-filling puts a later small item into an earlier hole; sequential packing keeps item order. */
    @Test
    public void backfillAndSequentialPacking() {
        SelfServiceGridPlanner.SpanLookup lookup = sizes(new int[]{2, 2, 1}, new int[]{1, 1, 1});

        SelfServiceGridPlanner.PlanResult backfill = SelfServiceGridPlanner.plan(3, 3, lookup);
        assertEquals(List.of("0,0 2x1", "1,0 2x1", "0,2 1x1"), cells(backfill));
        assertEquals(2, backfill.rowCount);

        SelfServiceGridPlanner.PlanResult sequential = SelfServiceGridPlanner.plan(3, 3, lookup, SelfServiceGridPlanner.FillMode.SEQUENTIAL);
        assertEquals(List.of("0,0 2x1", "1,0 2x1", "1,2 1x1"), cells(sequential));
    }

    /** A tall item blocks the rows below it; sizes are kept between 1 and the column count. */
    @Test
    public void tallItemsAndClampedSizes() {
        SelfServiceGridPlanner.PlanResult result = SelfServiceGridPlanner.plan(4, 3,
                sizes(new int[]{1, 5, 0, 2}, new int[]{2, 1, 1, 1}));

        assertEquals(List.of("0,0 1x2", "2,0 3x1", "0,1 1x1", "1,1 2x1"), cells(result));
        assertEquals(3, result.rowCount);
        assertEquals(0, SelfServiceGridPlanner.plan(0, 3, null).rowCount);
    }
}
