// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/** A list of comments in the order they were added. */
public class Danmakus extends ArrayList<BaseDanmaku> implements IDanmakus {
    @Override
    public BaseDanmaku first() {
        return isEmpty() ? null : get(0);
    }
}
