/*
 * Bridges Unity calls to scrolling-comment overlays drawn by the master.flame.danmaku library on
 * top of a UniWebView dialog. CreateBarrageView parses a JSON config, builds a DanmakuContext and
 * stores a BarrageWrapper in a static map under a numeric id. Every later call (add, show, hide,
 * pause, resume, destroy) uses that id to find its wrapper. The wrapper builds its view later on
 * the UI thread, so calls that arrive before then find no view and do nothing. Bad or missing JSON
 * values fall back to defaults or are logged when debug output is on.
 */
package com.privotix.unityplugin;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONObject;

public final class BarrageManager {
    private static final String TAG = "BarrageManager";

    // Unity GameObject
    static String mGameObjectName = "";

    // 记录每个弹幕视图标识Id对应的弹幕相关信息
    private static HashMap<String, BarrageWrapper> mBarrageWrapperDic;
    /**
     * Last issued id. It is pre-incremented on creation, so the first view gets 1 and 0 stays free
     * to signal failure.
     */
    private static long mInstanceCount = 0;

    // 是否开启了弹幕点击监听
    private static boolean mIsBarrageClicked = false;
    // 是否开启debug模式
    private static boolean mDebug = false;

    /**
     * 弹幕功能是否可用
     */
    public static boolean IsAvailable()
    {
        try
        {
            // A missing library makes Class.forName throw; the throw is swallowed so the method
            // returns false instead of failing.
            Class<?> clazz = Class.forName("master.flame.danmaku.danmaku.model.android.DanmakuContext");
            return clazz != null;
        }
        catch (Throwable t)
        {
        }

        return false;
    }

    /**
     * 打开/关闭日志输出
     *
     * @param debug true 打开日志输出, false 关闭日志输出
     */
    public static void SetDebug(boolean debug){
        // Checked by the calls in this class before they log. Exceptions inside
        // runSafelyOnUiThread are logged based on Utile.isDebug instead.
        mDebug = debug;
    }

    /**
     * 初始化
     *
     * @param gameObjectName 要调用的gameobject的名字
     * @param parametersJson 参数集合的Json
     */
    public static void Init(String gameObjectName, String parametersJson) {
        if (gameObjectName != null) {
            mGameObjectName = gameObjectName;
        }

        if (mDebug) {
            Utile.LogDebug(TAG, "Init, gameObjectName: " + mGameObjectName + ", parametersJson: " + parametersJson);
        }
    }

    /**
     * 创建弹幕视图
     *
     * @param parametersJson 参数集合的Json. 数据格式如下:
     *                       {
     *                       "uniWebViewName":"弹幕需要关联的UniWebViewDialog的Name"
     *                       "barrageClicked":"true/false" // 是否监听弹幕点击
     *                       "maxLines":"5" // 弹幕行数
     *                       }
     * @return 创建弹幕视图对应的标识Id，失败时为0
     */
    public static long CreateBarrageView(String parametersJson) {
        // Stays 0 on every failure path, such as a missing dialog or a JSON error. This lets the
        // caller tell failure apart from real ids, which start at 1.
        long instanceId = 0;

        try {
            JSONObject argsJsonObject = new JSONObject(parametersJson);
            String uniWebViewName = argsJsonObject.getString("uniWebViewName");
            // The dialog must already be registered under this name; otherwise 0 is returned
            // before any context is built.
            UniWebViewDialog uniWebViewDialog = UniWebViewManager.getInstance().getUniWebViewDialog(uniWebViewName);
            if (uniWebViewDialog == null) {
                return instanceId;
            }

            // Only the right-to-left scroll type and the top-fixed type get an entry in this map.
            HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();

            //弹幕类型（右向左滚动类型）是否可以重叠
            overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
            //弹幕类型（顶部固定类型）是否可以重叠
            overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

            DanmakuContext context = DanmakuContext.create();
            // 描边样式
            context.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.0f)
                    .setScaleTextSize(1.0f)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(10);

            try {
                // Only the exact string "true" enables clicks; any other value, such as "TRUE",
                // disables them.
                boolean isBarrageClicked = argsJsonObject.has("barrageClicked");
                if (isBarrageClicked) {
                    String barrageClickedStr = argsJsonObject.getString("barrageClicked");
                    mIsBarrageClicked = barrageClickedStr.equals("true");
                }
            } catch (Throwable t) {
                mIsBarrageClicked = false;
            }

            try {
                // A missing key or a non-integer value throws here and is ignored, so
                // setMaximumLines is never called. For example, "5" limits right-to-left scroll
                // items to 5 lines.
                String maxLinesStr = argsJsonObject.getString("maxLines");
                HashMap<Integer, Integer> maxLines = new HashMap<Integer, Integer>();
                maxLines.put(BaseDanmaku.TYPE_SCROLL_RL, Integer.valueOf(maxLinesStr));
                context.setMaximumLines(maxLines);
            } catch (Throwable t) {
            }

            // Must come after the barrageClicked parsing, because the constructor copies
            // mIsBarrageClicked.
            BarrageWrapper barrageWrapper = new BarrageWrapper(uniWebViewDialog, context);
            // The id is taken only after the wrapper is built, so a constructor throw leaves the
            // counter unchanged.
            instanceId = ++mInstanceCount;
            addBarrageWrapper(String.valueOf(instanceId), barrageWrapper);
        } catch (Throwable t) {
            if (mDebug) {
                Utile.LogError(TAG, "CreateBarrageView, Throwable: " + t.toString());
            }
        }

        return instanceId;
    }

    /**
     * 添加弹幕
     *
     * @param instanceId     弹幕视图标识Id
     * @param parametersJson 参数集合的Json. 数据格式如下:
     *                       {
     *                       "text":"弹幕文本内容"
     *                       "durationMiliseconds":"6000" // 显示时间长度（单位毫秒）, 默认：6000
     *                       "priority":"2" // 优先级(用来指示什么弹幕需要被优先显示), 默认：0
     *                       "textSize":"25" // 文字大小，默认：25
     *                       "textColor":"0xFFFFFFFF" // 文字颜色, 默认：白色
     *                       "textShadowColor":"0xFF000000" // 文字阴影颜色, 默认：白色
     *                       "userHash":"弹幕用户Hash"
     *                       "hasBorder":"true/false" // 弹幕是否有边框
     *                       "borderColor":"0xFFFFEA00" // 弹幕边框颜色, 默认：白色
     *                       }
     */
    public static void AddBarrage(long instanceId, String parametersJson) {
        // Unknown ids return without doing anything; this includes 0 from a failed create and ids
        // already destroyed.
        BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
        if (barrageWrapper == null) {
            return;
        }

        try {
            JSONObject argsJsonObject = new JSONObject(parametersJson);
            // A missing text key throws and skips the whole item; every other key below falls back
            // to a default.
            String text = argsJsonObject.getString("text");
            // Always a right-to-left scroll item. The result is null when the factory throws or
            // the wrapper's context has been cleared by fini.
            final BaseDanmaku danmaku = barrageWrapper.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            if (danmaku != null) {
                danmaku.padding = 5;
                try {
                    // Narrowed to a byte, so values outside -128..127 wrap: "300" becomes 44. A
                    // missing or non-numeric value gives 0.
                    byte priority = (byte) Integer.parseInt(argsJsonObject.getString("priority"));
                    danmaku.priority = priority;
                } catch (Throwable t) {
                    danmaku.priority = 0;
                }

                danmaku.isLive = false;

                // Starts the item at the view's current playback time, or at 0 while the view has
                // not been built yet.
                long time = barrageWrapper.getCurrentTime() + 0;
                danmaku.setTime(time);

                // Default of 6000 ms. It is kept when the value is missing, empty, unparsable,
                // zero or negative.
                long duration = 6000;
                try {
                    String durationStr = argsJsonObject.getString("durationMiliseconds");
                    if (null != durationStr && !durationStr.isEmpty()) {
                        long durationTmp = Long.parseLong(durationStr);
                        if (durationTmp > 0) {
                            duration = durationTmp;
                        }
                    }
                } catch (Throwable t) {

                }
                danmaku.setDuration(new Duration(duration));

                danmaku.text = text;

                try {
                    // Scaled by getDensity: with a factor of 2.4, "25" becomes 60. A missing or
                    // bad value falls back to 25 times the same factor.
                    float textSize = Float.parseFloat(argsJsonObject.getString("textSize")) * barrageWrapper.getDensity();
                    danmaku.textSize = textSize;
                } catch (Throwable t) {
                    danmaku.textSize = 25 * barrageWrapper.getDensity();
                }

                try {
                    // Rewrites the 0x prefix to # so Color.parseColor accepts it: "0xFFFFFFFF"
                    // becomes "#FFFFFFFF" in AARRGGBB form. A missing or unparsable value falls
                    // back to white.
                    int textColor = Color.parseColor(argsJsonObject.getString("textColor").replace("0x", "#"));
                    danmaku.textColor = textColor;
                } catch (Throwable t) {
                    danmaku.textColor = Color.WHITE;
                }

                try {
                    int textShadowColor = Color.parseColor(argsJsonObject.getString("textShadowColor").replace("0x", "#"));
                    danmaku.textShadowColor = textShadowColor;
                } catch (Throwable t) {
                    danmaku.textShadowColor = Color.WHITE;
                }

                try {
                    danmaku.userHash = argsJsonObject.getString("userHash");
                } catch (Throwable t) {
                }

                try {
                    // Boolean.parseBoolean is true only for "true", ignoring case. When the result
                    // is false or the key is absent, borderColor is left untouched.
                    boolean hasBorder = Boolean.parseBoolean(argsJsonObject.getString("hasBorder"));
                    if (hasBorder) {
                        try {
                            int borderColor = Color.parseColor(argsJsonObject.getString("borderColor").replace("0x", "#"));
                            danmaku.borderColor = borderColor;
                        } catch (Throwable t) {
                            danmaku.borderColor = Color.WHITE;
                        }
                    }
                } catch (Throwable e) {
                }

                // Dropped without notice if the wrapper's view has not been built yet.
                barrageWrapper.addDanmaku(danmaku);
            }
        } catch (Throwable e) {
            if (mDebug) {
                Utile.LogError(TAG, "AddBarrage, Throwable: " + e.toString());
            }
        }
    }

    /**
     * 显示弹幕视图
     *
     * @param instanceId 弹幕视图标识Id
     */
    public static void ShowBarrageView(long instanceId) {
        BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
        if (barrageWrapper != null) {
            // Acts only once the view reports prepared; until then, the prepared callback shows
            // the view by itself.
            barrageWrapper.show();
        }
    }

    /**
     * 隐藏弹幕视图
     *
     * @param instanceId 弹幕视图标识Id
     */
    public static void HideBarrageView(long instanceId) {
        BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
        if (barrageWrapper != null) {
            barrageWrapper.hide();
        }
    }

    /**
     * 暂停弹幕视图
     *
     * @param instanceId 弹幕视图标识Id
     */
    public static void PauseBarrageView(long instanceId) {
        BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
        if (barrageWrapper != null) {
            // pause and resume check the paused state first, so repeated calls are no-ops.
            barrageWrapper.pause();
        }
    }

    /**
     * 恢复暂停的弹幕视图
     *
     * @param instanceId 弹幕视图标识Id
     */
    public static void ResumeBarrageView(long instanceId) {
        BarrageWrapper barrageWrapper = getBarrageWrapper(String.valueOf(instanceId));
        if (barrageWrapper != null) {
            barrageWrapper.resume();
        }
    }

    /**
     * 销毁弹幕视图
     *
     * @param instanceId 弹幕视图标识Id
     */
    public static void DestroyBarrageView(long instanceId) {
        // Removes the map entry first, so later calls with this id find nothing. Detaching the
        // view from its parent runs afterward on the UI thread.
        BarrageWrapper barrageWrapper = removeBarrageWrapper(String.valueOf(instanceId));
        if (barrageWrapper != null) {
            barrageWrapper.fini();
        }
    }

    /**
     * Creates the map on first use; a wrapper already stored under the same key is overwritten.
     */
    private static void addBarrageWrapper(String dialogName, BarrageWrapper barrageWrapper) {
        try {
            if (mBarrageWrapperDic == null) {
                mBarrageWrapperDic = new HashMap<String, BarrageWrapper>();
            }

            mBarrageWrapperDic.put(dialogName, barrageWrapper);
        } catch (Throwable t) {
            if (mDebug) {
                Utile.LogError(TAG, "addBarrageWrapper, Throwable: " + t.toString());
            }
        }
    }

    private static BarrageWrapper removeBarrageWrapper(String dialogName) {
        if (mBarrageWrapperDic == null) {
            return null;
        }

        BarrageWrapper barrageWrapper = null;
        try {
            barrageWrapper = mBarrageWrapperDic.remove(dialogName);
        } catch (Throwable t) {
            if (mDebug) {
                Utile.LogError(TAG, "removeBarrageWrapper, Throwable: " + t.toString());
            }
        }

        return barrageWrapper;
    }

    private static BarrageWrapper getBarrageWrapper(String dialogName) {
        if (mBarrageWrapperDic == null) {
            return null;
        }

        BarrageWrapper barrageWrapper = null;
        try {
            barrageWrapper = mBarrageWrapperDic.get(dialogName);
        } catch (Throwable t) {
            if (mDebug) {
                Utile.LogError(TAG, "getBarrageWrapper, Throwable: " + t.toString());
            }
        }

        return barrageWrapper;
    }

    /**
     * Serializes the map's entries to a JSON object string, or returns an empty string if that
     * throws.
     */
    private static String getJsonFromHashMap(Map<String, String> userData) {
        try {
            return new JSONObject(userData).toString();
        } catch (Throwable t) {
            Log.e(TAG, "getJsonFromHashMap, JsonParse Throwable: " + t.toString());
            return "";
        }
    }

    /**
     * Posts the task to the Unity activity's UI thread and returns without waiting. Anything the
     * task throws is caught there and logged only when Utile.isDebug is true.
     */
    private static void runSafelyOnUiThread(final Runnable task) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "runSafelyOnUiThread, Throwable: " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Owns one danmaku view attached to a dialog, plus the context and the empty parser used to
     * prepare it. mDanmakuView is null until init runs on the UI thread and null again after fini;
     * the view calls check it first.
     */
    static class BarrageWrapper {
        Dialog mDialog = null;
        private DanmakuContext mDanmakuContext = null;
        private BaseDanmakuParser mParser = null;
        IDanmakuView mDanmakuView = null;
        /**
         * Fixed at construction from the shared static flag, so later CreateBarrageView calls do
         * not change this wrapper's click handling.
         */
        private final boolean mClickEnabled = mIsBarrageClicked;

        public BarrageWrapper(Dialog dialog, DanmakuContext danmakuContext) {
            mDialog = dialog;
            mDanmakuContext = danmakuContext;

            // Views are created on the UI thread, so the constructor returns before the view
            // exists.
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }

        public BaseDanmaku createDanmaku(int type) {
            if (mDanmakuContext == null) {
                return null;
            }

            BaseDanmaku danmaku = null;
            try {
                // Builds the item through the context's own factory; any throw yields null.
                danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(type, mDanmakuContext);
            } catch (Throwable t) {
            }

            return danmaku;
        }

        public long getCurrentTime() {
            if (mDanmakuView != null) {
                return mDanmakuView.getCurrentTime();
            }

            return 0;
        }

        public float getDensity() {
            float density = 1.f;

            try {
                // Subtracts 0.6 from the displayer's density, so 3.0 gives 2.4. If mParser is
                // still null or the call throws, 1.0 is used.
                density = mParser.getDisplayer().getDensity() - 0.6f;
            } catch (Throwable e) {
            }

            return density;
        }

        public void addDanmaku(BaseDanmaku danmaku) {
            if (danmaku == null) {
                return;
            }

            if (mDanmakuView == null) {
                return;
            }

            mDanmakuView.addDanmaku(danmaku);
        }

        public void show() {
            if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                mDanmakuView.show();
            }
        }

        public void hide() {
            if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                mDanmakuView.hide();
            }
        }

        public void pause() {
            if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                if (!mDanmakuView.isPaused()) {
                    mDanmakuView.pause();
                }
            }
        }

        public void resume() {
            if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                if (mDanmakuView.isPaused()) {
                    mDanmakuView.resume();
                }
            }
        }

        public void fini() {
            if (mDanmakuView != null) {
                // Captured before the field is cleared, so the posted removal still has the view
                // to detach.
                final View view = (View) mDanmakuView;
                // Released right away on the calling thread; only the detach is posted to the UI
                // thread.
                mDanmakuView.release();
                mDanmakuView = null;
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    }
                });
            }

            // After this, createDanmaku returns null and getDensity falls back to 1.0 for anyone
            // still holding this wrapper.
            mParser = null;
            mDanmakuContext = null;
            mDialog = null;
        }

        private void init() {
            try {
                // Supplies an empty item set, so the view starts blank and items arrive only
                // through addDanmaku.
                mParser = new BaseDanmakuParser() {
                    @Override
                    protected Danmakus parse() {
                        return new Danmakus();
                    }
                };

                mDanmakuView = new DanmakuView(mDialog.getContext());
                mDanmakuView.setCallback(new DrawHandler.Callback() {
                    @Override
                    public void updateTimer(DanmakuTimer timer) {
                    }

                    @Override
                    public void drawingFinished() {
                    }

                    @Override
                    public void danmakuShown(BaseDanmaku danmaku) {
                    }

                    @Override
                    public void prepared() {
                        // Starting and showing wait for this callback, which fires after prepare
                        // below.
                        mDanmakuView.start();
                        mDanmakuView.show();
                    }
                });
                mDanmakuView.prepare(mParser, mDanmakuContext);
                mDanmakuView.showFPS(false);
                mDanmakuView.enableDanmakuDrawingCache(true);

                if (mClickEnabled) {
                    mDanmakuView.setOnDanmakuClickListener(new BarrageClickListener(this));
                }

                // Fills the whole dialog content area. A throw anywhere in init is swallowed,
                // which can leave mDanmakuView set but not attached.
                mDialog.addContentView((View) mDanmakuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Throwable t) {
            }
        }
    }
}
