/*
 * Each constant's code becomes the "hardware" value in GameHelper's JSON commands.
 */
package gamehelper;

public enum HardwareType {
    CPU(1),
    GPU(2),
    MEM(3),
    IO(4),
    MOBILE(5),
    WIFI(6);
    
    public int code;

    HardwareType(int code) {
        this.code = code;
    }
}
