// Stand-in for the DanmakuFlameMaster library (scrolling comments over a view), which no registry
// serves: only what BarrageManager and BarrageClickListener call. This view draws the comments
// itself: scrolling ones cross from the right edge to the left in their duration, each on the
// next free line, top ones stay centred at the top; a tap on a comment reaches the click listener.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private static final long FRAME_MS = 16;

    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final Set<BaseDanmaku> shownOnce = new HashSet<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private DanmakuContext config;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long startedAt;
    private long pausedAt;
    private long pausedFor;
    private int nextLine;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (started && !paused && getVisibility() == VISIBLE) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        parser.setDisplayer(() -> getResources().getDisplayMetrics().density);
        IDanmakus first = parser.getDanmakus();
        if (first instanceof Danmakus) {
            for (BaseDanmaku danmaku : (Danmakus) first) {
                addDanmaku(danmaku);
            }
        }
        prepared = true;
        post(() -> {
            if (callback != null && prepared) {
                callback.prepared();
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        startedAt = SystemClock.uptimeMillis();
        pausedFor = 0;
        post(frame);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(frame);
        post(frame);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void pause() {
        if (!paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void resume() {
        if (paused) {
            pausedFor += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void release() {
        prepared = false;
        started = false;
        removeCallbacks(frame);
        synchronized (danmakus) {
            danmakus.clear();
        }
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - startedAt - pausedFor;
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (danmakus) {
            danmakus.add(danmaku);
        }
        postInvalidate();
    }

    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        int width = getWidth();
        List<BaseDanmaku> visible = new ArrayList<>();
        synchronized (danmakus) {
            for (BaseDanmaku danmaku : new ArrayList<>(danmakus)) {
                long shownFor = now - danmaku.getTime();
                long lasts = (long) (danmaku.getDuration() / config.scrollSpeedFactor);
                if (shownFor > lasts) {
                    danmakus.remove(danmaku);
                } else if (shownFor >= 0) {
                    visible.add(danmaku);
                }
            }
        }
        for (BaseDanmaku danmaku : visible) {
            paint.setTextSize(danmaku.textSize * config.scaleTextSize);
            float textWidth = paint.measureText(danmaku.text.toString()) + 2 * danmaku.padding;
            float lineHeight = paint.getFontSpacing() + 2 * danmaku.padding + config.margin;
            if (danmaku.top == 0 && danmaku.bottom == 0) {
                danmaku.top = config.margin + line(danmaku) * lineHeight;
                danmaku.bottom = danmaku.top + lineHeight - config.margin;
            }
            float progress = (float) (now - danmaku.getTime()) * config.scrollSpeedFactor / danmaku.getDuration();
            danmaku.left = danmaku.type == BaseDanmaku.TYPE_SCROLL_RL
                    ? width - progress * (width + textWidth) : (width - textWidth) / 2;
            danmaku.right = danmaku.left + textWidth;
            draw(canvas, danmaku);
            if (shownOnce.add(danmaku) && callback != null) {
                callback.danmakuShown(danmaku);
            }
        }
    }

    /** Scrolling comments take the lines in turn, up to the context's maximum; top ones line 0. */
    private int line(BaseDanmaku danmaku) {
        if (danmaku.type != BaseDanmaku.TYPE_SCROLL_RL) {
            return 0;
        }
        Integer max = config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int line = nextLine++;
        return max != null && max > 0 ? line % max : line;
    }

    private void draw(Canvas canvas, BaseDanmaku danmaku) {
        float x = danmaku.left + danmaku.padding;
        float y = danmaku.top + danmaku.padding - paint.ascent();
        String text = danmaku.text.toString();
        if (config.style == 2 && config.strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(config.strokeWidth);
            paint.setColor(danmaku.textShadowColor);
            canvas.drawText(text, x, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(danmaku.textColor);
        canvas.drawText(text, x, y, paint);
        if (danmaku.borderColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(danmaku.borderColor);
            canvas.drawRect(danmaku.left, danmaku.top, danmaku.right, danmaku.bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Danmakus hits = new Danmakus();
            synchronized (danmakus) {
                for (BaseDanmaku danmaku : danmakus) {
                    if (event.getX() >= danmaku.left && event.getX() <= danmaku.right
                            && event.getY() >= danmaku.top && event.getY() <= danmaku.bottom) {
                        hits.add(danmaku);
                    }
                }
            }
            if (hits.isEmpty()) {
                clickListener.onViewClick(this);
            } else {
                clickListener.onDanmakuClick(hits);
            }
        }
        return true;
    }
}
