/*
 * Ascending frame-rate steps; setTargetFPS rounds targets up to these.
 */
package app.turbo.impl;

public class FpsLevels {
    public static int[] LEVELS = new int[]{
            24, 25, 30, 40, 45, 60, 90, 120, 144
    };
}
