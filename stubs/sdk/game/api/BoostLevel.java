// Stand-in for the Xiaomi game SDK (a device's own service): boost levels.
package sdk.game.api;

public enum BoostLevel {
    LEVEL_NORMAL(0),
    LEVEL_MID(1),
    LEVEL_HIGH(2);

    public final int level;

    BoostLevel(int level) {
        this.level = level;
    }
}
