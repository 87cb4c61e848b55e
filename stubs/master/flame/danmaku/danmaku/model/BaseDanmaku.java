// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call.
package master.flame.danmaku.danmaku.model;

/** One comment: its text and look, when it starts and how long it stays, and where it is drawn. */
public class BaseDanmaku {
    /** Scrolls from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays centred at the top. */
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    public CharSequence text;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public int padding;
    public byte priority;
    public boolean isLive;
    public String userHash;

    private long time;
    private Duration duration;
    /** Where the view last drew it. */
    public float left, top, right, bottom;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration == null ? 0 : duration.value;
    }

    public float getLeft() {
        return left;
    }

    public float getBottom() {
        return bottom;
    }
}
