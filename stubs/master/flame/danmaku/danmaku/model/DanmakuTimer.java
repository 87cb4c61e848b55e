// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call.
package master.flame.danmaku.danmaku.model;

/** The view's clock, in milliseconds since it started. */
public class DanmakuTimer {
    public long currMillisecond;
}
