// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    /** What a danmaku view tells its owner: prepared once it can take comments. */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
