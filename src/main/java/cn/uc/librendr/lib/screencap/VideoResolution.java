package cn.uc.librendr.lib.screencap;

public enum VideoResolution {
    RES_240P(424, 240), //240p 高度240,宽度为424
    RES_360P(640, 360), //360p 16:9 高度360,宽度为640
    RES_432P(768, 432), //432p 16:9 高度432,宽度为768
    RES_480P(854, 480), //480p 16:9 高度480,宽度为854
    RES_540P(960, 540), //540p 16:9 高度540,宽度为960
    RES_720P(1280, 720), //720p 16:9 分辨率为高度720,宽度1280
    RES_1080P(1920, 1080), //1080p 16:9 分辨率为高度1080,宽度1920
    RES_1440P(2560, 1440), //2K 16:9 高度1440,宽度2560
    RES_2160P(3840, 2160), //4K 16:9 高度2160,宽度3840
    /**
     * Zero width and height are a marker for the device's own size, not real dimensions.
     */
    DEVICE_RESOLUTION(0,0); //使用设备原始分辨率

    private int height;
    private int width;

    /**
     * Arguments come width first, so RES_720P(1280, 720) is 1280 wide and 720 tall.
     */
    VideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
