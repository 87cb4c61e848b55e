// Stand-in for the Xiaomi game SDK (a device's own service): hardware kinds.
package sdk.game.api;

public enum Hardware {
    CPU(1),
    GPU(2),
    MEM(3),
    IO(4),
    MOBILE(5),
    WIFI(6);

    public final int value;

    Hardware(int value) {
        this.value = value;
    }
}
