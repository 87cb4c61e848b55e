// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    BaseDanmaku first();
}
