// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call.
package master.flame.danmaku.danmaku.model;

/** The screen the comments are drawn on. */
public interface IDisplayer {
    float getDensity();
}
