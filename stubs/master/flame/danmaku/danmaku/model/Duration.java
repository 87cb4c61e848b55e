// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call.
package master.flame.danmaku.danmaku.model;

/** How long a comment stays on screen, in milliseconds. */
public class Duration {
    public final long value;

    public Duration(long value) {
        this.value = value;
    }
}
