/*
 * Each constant's level is sent as the "level" value in GameHelper's commands.
 */
package gamehelper;

public enum PerformanceLevel {
    LEVEL_NORMAL(0),
    LEVEL_MID(1),
    LEVEL_HIGH(2);
    
    public int level;

    PerformanceLevel(int level) {
        this.level = level;
    }
}
