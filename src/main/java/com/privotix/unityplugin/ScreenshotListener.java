/*
 * Watches the system image tables for new rows and decides whether the newest recent image is a
 * screenshot. startListen registers two ContentObservers, one for internal and one for external
 * images, which are delivered on the main looper. Each notification puts the observer's URI into a
 * concurrent map that drops duplicates, and a single background thread drains that map. For each
 * URI the thread calls onMediaContentChanged, which queries the newest image added in the last 10
 * seconds and reports progress through MediaContentChangedCallback. It then skips names already
 * seen and checks the time window and the keywords before it fires ScreenshotCallback. The worker
 * thread ends when the map is empty and is started again by the next notification; stopListen
 * unregisters the observers and drops the callbacks.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class ScreenshotListener {
    private static final String TAG = "ScreenshotListener";

    private static final String[] MEDIA_PROJECTIONS = new String[] {
            MediaStore.Images.ImageColumns._ID,     //标识
            MediaStore.Images.ImageColumns.DATA,    //图片绝对路径
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    /**
     * onMediaContentChanged uses this column set below Android Q and the API_Q set from Q on; both
     * include DATE_ADDED, which the query filters and sorts on.
     */
    private static final String[] MEDIA_PROJECTIONS_API_16 = new String[] {
            MediaStore.Images.ImageColumns._ID,     //标识
            MediaStore.Images.ImageColumns.DATA,    //图片绝对路径
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,   //图片宽度
            MediaStore.Images.ImageColumns.HEIGHT,  //图片高度
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    /**
     * From Q on, names are read from DISPLAY_NAME instead of the absolute DATA path, so keyword
     * matching on Q sees only the file name.
     */
    private static final String[] MEDIA_PROJECTIONS_API_Q = new String[] {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.RELATIVE_PATH,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,         //图片宽度
            MediaStore.Images.ImageColumns.HEIGHT,        //图片高度
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    //有截屏相关的关键字, 使用列表模糊匹配
    private static List<String> mKeywords;

    //保存的截屏文件名
    private static final String SAVE_SCREENSHOT_FILE_NAME = "sdk_screenshot.jpg";

    //已经回调过的路径
    private final List<String> mHasCallbackPaths = new ArrayList<String>();

    //自定义截屏回调
    public interface ScreenshotCallback
    {
        /**
         * Receives whatever handleMediaRowData passes, which is a fixed marker string and not the
         * image path.
         */
        void onNotify(String filePath);
    }

    //自定义消息回调
    public interface MediaContentChangedCallback
    {
        /**
         * Receives an empty string once a query returns a row, or a failure text such as "cursor
         * is null" or an exception string.
         */
        void onNotify(String message);
    }

    /**
     * Same lazy creation as a double-checked lock: concurrent first callers share one instance.
     */
    public static ScreenshotListener getInstance()
    {
        if (mInstance == null)
        {
            synchronized (ScreenshotListener.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ScreenshotListener();
                }
            }
        }
        return mInstance;
    }

    //防止外部实例化该类
    private ScreenshotListener()
    {
        // The keyword list is static, so it is filled once per process. Keywords added through
        // addKeyword stay even across stopListen.
        if (mKeywords == null)
        {
            mKeywords = new ArrayList<String>();
            mKeywords.addAll(Arrays.asList("screenshot", "screen shot", "screen-shot", "screen_shot",
                    "screencapture", "screen capture", "screen-capture", "screen_capture",
                    "screencap", "screen cap", "screen-cap", "screen_cap", "截屏"));
        }
    }

    private static ScreenshotListener mInstance = null;

    public void setDebug(boolean enable)
    {
        // The flag gates every log call in this class; errors are otherwise swallowed silently.
        mDebug = enable;
    }

    /**
     * Paths are lowercased before matching, so a keyword only ever matches if it is written in
     * lowercase.
     */
    public void addKeyword(String keyword)
    {
        //为空时，不添加
        if (keyword == null || keyword.isEmpty())
        {
            return;
        }

        if (mKeywords != null)
        {
            mKeywords.add(keyword);
        }
    }

    public void removeKeyword(String keyword)
    {
        //为空时，不移除
        if (keyword == null || keyword.isEmpty())
        {
            return;
        }

        if (mKeywords != null)
        {
            // List.remove drops only the first equal entry, so a keyword added twice needs two
            // removals.
            mKeywords.remove(keyword);
        }
    }

    public void startListen(Context context,
                            MediaContentChangedCallback mediaContentChangedCallback,
                            ScreenshotCallback screenshotCallback)
    {
        // With a null context nothing is registered and mIsListened stays false.
        if (context == null)
        {
            if (mDebug)
            {
                Utile.LogWarn(TAG, "startListen, context is null");
            }
            return;
        }

        //调用者有可能多次调用startListen, 这里只生效一次就好了
        if (mIsListened)
        {
            // A repeated call keeps the first callbacks; the new ones are ignored until stopListen
            // has run.
            return;
        }

        //给相应的成员变量赋值
        mContext = context;
        mMediaContentChangedCallback = mediaContentChangedCallback;
        mScreenshotCallback = screenshotCallback;
        // The start time stays 0 unless a registration below succeeds.
        mStartListenTime = 0;

        //注册内容改变消息回调
        if (onMediaContentChangedCallback == null)
        {
            // Built once and reused by both observers; stopListen clears it so the next
            // startListen builds a new one.
            onMediaContentChangedCallback = new MediaContentObserver.ChangedCallback()
            {
                @Override
                public void onNotify(Uri uri)
                {
                    if (uri == null)
                    {
                        return;
                    }

                    try
                    {
                        String uriString = uri.toString();
                        if (uriString == null || uriString.isEmpty())
                        {
                            return;
                        }

                        // Each observer always reports its own fixed table URI, so the map holds
                        // at most two keys. A URI already waiting is dropped until the worker
                        // removes it.
                        if (mLastNotifiedURIInfos.containsKey(uriString))
                        {
                            if (mDebug)
                            {
                                Utile.LogWarn(TAG, "startListen, onNotify, exist uri: " + uriString);
                            }

                            return;
                        }

                        mLastNotifiedURIInfos.put(uriString, uri);
                        if (mDebug)
                        {
                            Utile.LogDebug(TAG, "startListen, onNotify, uri: " + uriString);
                        }

                        //检查当前处理通知的线程
                        checkNotifyThread();
                    }
                    catch (Throwable t)
                    {
                        if (mDebug)
                        {
                            Utile.LogError(TAG, "startListen, onNotify, Throwable: " + t.toString());
                        }
                    }
                }
            };
        }

        //安卓Q及以上同时监听子路径的变化
        boolean enabled = false;
        // From Q on, changes to descendant URIs of each table also trigger the observer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
        {
            enabled = true;
        }

        //注册安卓内部分区
        try
        {
            // Passing mUIHandler makes onChange, and so onNotify and the map insert, run on the
            // main thread.
            mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUIHandler, onMediaContentChangedCallback);
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, enabled, mInternalObserver);
            // Set after either registration, so listening counts as started if at least one of the
            // two succeeds.
            mIsListened = true;
        }
        catch (Throwable t)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "startListen, Throwable: " + t.toString());
            }
        }

        //注册外部独立分区，即SD卡
        try
        {
            mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUIHandler, onMediaContentChangedCallback);
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, enabled, mExternalObserver);
            mIsListened = true;
        }
        catch (Throwable t)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "startListen, Throwable: " + t.toString());
            }
        }

        //开始监听时间
        if (mIsListened)
        {
            // checkScreenShot rejects images whose time is earlier than this, so pictures taken
            // before listening started never count.
            mStartListenTime = System.currentTimeMillis();
        }
        mContentUri = null;
    }

    /**
     * Synchronized on the instance, the same lock the worker holds when it clears mNotifyThread,
     * so a new thread is created only after the old one has committed to exit.
     */
    private synchronized void checkNotifyThread()
    {
        if (mNotifyThread == null)
        {
            try
            {
                mNotifyThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        //设置线程优先级为后台优先级
                        try
                        {
                            // Background priority keeps the media queries from competing with the
                            // UI thread.
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        }
                        catch (Throwable t)
                        {
                            if (mDebug)
                            {
                                Log.w(TAG, "checkNotifyThread, run, setThreadPriority Throwable: " + t.toString());
                            }
                        }

                        Uri needNotifyUri = null;
                        while (true)
                        {
                            // Cleared each pass so that an empty map leaves it null and ends the
                            // loop.
                            needNotifyUri = null;
                            try
                            {
                                //取遍历到的最后一个uri
                                for (Map.Entry<String, Uri> entry : mLastNotifiedURIInfos.entrySet())
                                {
                                    // Iteration order of ConcurrentHashMap is unspecified, so this
                                    // is simply whichever of the at most two entries comes last.
                                    needNotifyUri = entry.getValue();
                                }
                            }
                            catch (Throwable t)
                            {
                                if (mDebug)
                                {
                                    Utile.LogError(TAG, "checkNotifyThread, run, entrySet Throwable: " + t.toString());
                                }
                            }

                            //退出循环
                            if (needNotifyUri == null)
                            {
                                break;
                            }

                            //处理媒体内容改变
                            try
                            {
                                // Runs the cursor query on this worker thread, not on the main
                                // thread where notifications arrive.
                                onMediaContentChanged(needNotifyUri);
                            }
                            catch (Throwable t)
                            {
                                if (mDebug)
                                {
                                    Utile.LogError(TAG, "checkNotifyThread, run, onMediaContentChanged Throwable: " + t.toString());
                                }
                            }

                            boolean interrupted = false;
                            try
                            {
                                //从列表中移除已处理的对象
                                String uriString = needNotifyUri.toString();
                                if (uriString != null && !uriString.isEmpty())
                                {
                                    synchronized (ScreenshotListener.this)
                                    {
                                        // The entry is removed only after processing, so a
                                        // notification for the same URI during processing is
                                        // dropped by the containsKey check in onNotify.
                                        mLastNotifiedURIInfos.remove(uriString);

                                        //如果队列为空, 终止线程运行
                                        if (mLastNotifiedURIInfos.isEmpty())
                                        {
                                            // Cleared under the lock so that a concurrent
                                            // checkNotifyThread sees null and starts a fresh
                                            // worker for later notifications.
                                            mNotifyThread = null;
                                            interrupted = true;
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    interrupted = true;
                                    break;
                                }
                            }
                            catch (Throwable t)
                            {
                                if (mDebug)
                                {
                                    Utile.LogError(TAG, "checkNotifyThread, run, remove Throwable: " + t.toString());
                                }

                                //发生意外，终止线程运行
                                interrupted = true;
                                break;
                            }

                            //暂停一下后继续
                            if (!interrupted)
                            {
                                try
                                {
                                    // Waits 100 ms before the next URI, so two queued tables are
                                    // handled about 100 ms apart.
                                    Thread.sleep(100);
                                }
                                catch (Throwable t)
                                {
                                    if (mDebug)
                                    {
                                        Utile.LogError(TAG, "checkNotifyThread, run, sleep Throwable: " + t.toString());
                                    }
                                }
                            }
                        }
                    }
                }, "ScreenshotListener-checkNotifyThread");
                // Started once per burst of notifications; it runs until the map is drained.
                mNotifyThread.start();
            }
            catch (Throwable t)
            {
                if (mDebug)
                {
                    Utile.LogError(TAG, "checkNotifyThread, run, new thread Throwable: " + t.toString());
                }
            }
        }
    }

    public void stopListen()
    {
        //保留上下文对象, 用于取消监听
        Context context = mContext;
        mContext = null;
        mMediaContentChangedCallback = null;
        mScreenshotCallback = null;
        mStartListenTime = 0;
        // Dropping the callback makes the next startListen create a new one.
        onMediaContentChangedCallback = null;
        mContentUri = null;

        //不是监听的，不需要取消
        if (!mIsListened)
        {
            // If no registration succeeded there are no observers to remove, so the method stops
            // after clearing the fields.
            return;
        }

        //停止监听
        mIsListened = false;

        //停止安卓内部分区
        if (mInternalObserver != null)
        {
            try
            {
                context.getContentResolver().unregisterContentObserver(mInternalObserver);
            }
            catch (Throwable t)
            {
                if (mDebug)
                {
                    Utile.LogError(TAG, "stopListen, Throwable: " + t.toString());
                }
            }
            mInternalObserver = null;
        }

        //停止外部独立分区
        if (mExternalObserver != null)
        {
            try
            {
                context.getContentResolver().unregisterContentObserver(mExternalObserver);
            }
            catch (Throwable t)
            {
                if (mDebug)
                {
                    Utile.LogError(TAG, "stopListen, Throwable: " + t.toString());
                }
            }
            mExternalObserver = null;
        }
    }

    public String getFilePath()
    {
        return mFilePath;
    }

    /**
     * Runs the last URI again on the caller's thread. After a completed handleMediaRowData or a
     * stopListen the stored URI is null, so the call returns without querying.
     */
    public void redo()
    {
        onMediaContentChanged(mContentUri);
    }

    private boolean mDebug = false;

    //拷贝文件路径
    private String mCopyFilePath = null;
    /**
     * From Q on, onMediaContentChanged stops before matching while this path is null or empty.
     */
    public void setCopyFilePath(String path)
    {
        mCopyFilePath = path;
    }

    //保存的上下文对象
    private Context mContext = null;

    //媒体内容变化消息回调
    private MediaContentChangedCallback mMediaContentChangedCallback = null;

    //媒体内容截屏回调
    private ScreenshotCallback mScreenshotCallback = null;

    //最近一次媒体内容URI
    private Uri mContentUri = null;

    //保存的截屏文件路径
    private String mFilePath = "";

    //是否已经开始监听
    private boolean mIsListened = false;

    //开始监听时间
    private long mStartListenTime = 0;

    //用于在UI线程中处理部分消息
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    //媒体内容监听对象
    private MediaContentObserver mInternalObserver = null;
    private MediaContentObserver mExternalObserver = null;
    private MediaContentObserver.ChangedCallback onMediaContentChangedCallback = null;

    //上次最近通知的uri对象, 使用map结构
    private ConcurrentHashMap<String, Uri> mLastNotifiedURIInfos = new ConcurrentHashMap<String, Uri>();

    //处理最近通知的线程对象
    private Thread mNotifyThread = null;

    /**
     * Queries the newest image row in a 10-second window, reports progress through the message
     * callback, and passes the row to handleMediaRowData unless its name was seen before.
     */
    private void onMediaContentChanged(Uri contentUri)
    {
        //缓存最近一次媒体内容URI
        mContentUri = contentUri;

        //尚未监听
        if (!mIsListened)
        {
            // Checked after caching the URI, so redo can still retry it once listening is resumed.
            return;
        }

        //媒体内容uri为空
        if (contentUri == null)
        {
            return;
        }

        //媒体内容发生了改变
        if (mDebug)
        {
            Utile.LogDebug(TAG, "onMediaContentChanged, contentUri: " + contentUri.toString());
        }

        Cursor cursor = null;
        try
        {
            //计算10秒前的时间戳
            long endTime = System.currentTimeMillis();
            // DATE_ADDED is stored in seconds. Example: a current time of 50,123 ms gives 50 s and
            // a window from 40 s to 50 s, both inclusive.
            long endTimeSecond = endTime / 1000;
            long beginTimeSecond = endTimeSecond - 10;

            //获取当前时间之前的相应时间间隔内的媒体内容
            String selection = String.format("%s >= ? and %s <= ?", MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_ADDED);
            String[] selectionArgs = new String[] { beginTimeSecond + "", endTimeSecond + "" };

            //根据系统版本选择查询的列
            String[] projections = MEDIA_PROJECTIONS_API_16;
            // API_16 columns are used below Q, including versions older than 16.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            {
                projections = MEDIA_PROJECTIONS_API_Q;
            }

            // The first attempt puts "limit 1" into the sort order; a provider that rejects that
            // throws, and the next attempt runs.
            try
            {
                //按添加时间降序, 只取最新一条
                cursor = mContext.getContentResolver().query(contentUri, projections, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC limit 1");
            }
            catch (Throwable t)
            {
                if (mDebug)
                {
                    Utile.LogWarn(TAG, "onMediaContentChanged, MEDIA_PROJECTIONS, DESC limit 1, Throwable: " + t.toString());
                }
            }

            //尝试第2次
            if (cursor == null)
            {
                // Without the limit the rows are still newest first, so moveToFirst still lands on
                // the latest image.
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, projections, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                }
                catch (Throwable t)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, MEDIA_PROJECTIONS, DESC, Throwable: " + t.toString());
                    }
                }
            }

            //尝试第3次
            if (cursor == null)
            {
                // A null projection asks for all columns, for providers that reject the named
                // projection.
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, null, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC limit 1");
                }
                catch (Throwable t)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, null, DESC limit 1, Throwable: " + t.toString());
                    }
                }
            }

            //尝试第4次
            if (cursor == null)
            {
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, null, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                }
                catch (Throwable t)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, null, DESC, Throwable: " + t.toString());
                    }
                }
            }

            //尝试第5次
            if (cursor == null)
            {
                try
                {
                    // The last attempt sorts ascending, so its first row is the oldest image in
                    // the window, not the newest.
                    cursor = mContext.getContentResolver().query(contentUri, null, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED);
                }
                catch (Throwable t)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, null, , Throwable: " + t.toString());
                    }
                }
            }

            //仍旧为空，退出遍历
            if (cursor == null)
            {
                // Every failure path reports a message, so the message callback hears about each
                // processed URI.
                if (mDebug)
                {
                    Utile.LogWarn(TAG, "onMediaContentChanged, cursor is null");
                }

                //回调消息, 表明请求已处理完毕
                onMediaContentChanged("cursor is null");
                return;
            }

            //没有数据，退出遍历
            if (!cursor.moveToFirst())
            {
                // An empty window, with no image added in the last 10 seconds, also ends here.
                if (mDebug)
                {
                    Utile.LogWarn(TAG, "onMediaContentChanged, cursor can not moveToFirst");
                }

                //回调消息, 表明请求已处理完毕
                onMediaContentChanged("cursor can not moveToFirst");
                return;
            }

            //回调消息，表明请求已处理完毕
            onMediaContentChanged("");

            //获取列索引
            int dataColumnIndex;
            // By this point the empty success message has already been sent, before the row is
            // checked as a screenshot.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            {
                dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.RELATIVE_PATH);
            }
            else
            {
                dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            }
            int dateTakenColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

            String data = cursor.getString(dataColumnIndex);
            long dateTaken = cursor.getLong(dateTakenColumnIndex);
            // DATE_TAKEN is in milliseconds and may be missing; DATE_ADDED seconds are converted
            // instead. Example: 50 becomes 50,000 ms.
            if (dateTaken <= 0)
            {
                if (mDebug)
                {
                    Utile.LogDebug(TAG, "onMediaContentChanged, dateTaken < 0");
                }
                int dateAddedColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                dateTaken = TimeUnit.SECONDS.toMillis(cursor.getLong(dateAddedColumnIndex));
            }

            //安卓Q以上
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            {
                // Without a copy path set, Q and later stop here, after the success message and
                // before any screenshot check.
                if (mCopyFilePath == null || mCopyFilePath.isEmpty())
                {
                    if (mDebug)
                    {
                        Utile.LogError(TAG, "onMediaContentChanged, mCopyFilePath is null or empty");
                    }
                    return;
                }

                //获取媒体的名字
                int nameColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                data = cursor.getString(nameColumnIndex);
                // checkCallback records the name, so the same file found by a later notification
                // stops here.
                if (checkCallback(data))
                {
                    return;
                }
            }
            else
            {
                if (checkCallback(data))
                {
                    return;
                }
            }

            //处理媒体行数据
            handleMediaRowData(data, dateTaken);
            // Reaches the screenshot check only for a name not seen before.
            return;
        }
        catch (Throwable t)
        {
            // A runtime failure is reported through the message callback with the exception text.
            if (mDebug)
            {
                Utile.LogError(TAG, "onMediaContentChanged, Throwable: " + t.toString());
            }

            //回调消息，表明请求已处理完毕
            onMediaContentChanged(t.toString());
        }
        finally
        {
            // Closed on every path, including the early returns inside the try.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * 处理媒体行数据
     * @param data 数据
     * @param dateTaken 拍摄时间
     */
    private void handleMediaRowData(String data, long dateTaken)
    {
        // Clears the cached URI after each check, screenshot or not, so a later redo does nothing
        // until a new notification arrives.
        try
        {
            //检测是否是截屏
            if (checkScreenShot(data, dateTaken))
            {
                if (mDebug)
                {
                    Utile.LogDebug(TAG, "handleMediaRowData, data: " + data + ", dateTaken: " + dateTaken);
                }

                //执行截屏回调
                if (mScreenshotCallback != null)
                {
                    // A fixed marker is sent instead of the found path; onScreenshot stores it so
                    // getFilePath returns the same marker.
                    String filePath = "please_use_unity_screenshot";
                    onScreenshot(filePath);
                }
            }
            else
            {
                //非截屏
                if (mDebug)
                {
                    Utile.LogWarn(TAG, "handleMediaRowData, data: " + data + ", dateTaken: " + dateTaken + " may not be a sreenshot");
                }
            }
        }
        catch (Throwable t)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "handleMediaRowData, Throwable: " + t.toString());
            }
        }

        //清除缓存的最近一次媒体内容URI
        mContentUri = null;
    }

    /**
     * 检测是否是截屏
     * @param data 数据
     * @param dateTaken 拍摄时间
     * @return 是否为截屏
     */
    private boolean checkScreenShot(String data, long dateTaken)
    {
        //是否在开始监听时间范围内
        if (dateTaken < mStartListenTime)
        {
            // Times are compared in milliseconds; the start time is 0 only if registration never
            // succeeded, and then this method is not reached.
            return false;
        }

        //判断图⽚时间是否在10秒内
        long currentTime = System.currentTimeMillis();
        // Example: an image taken 12,000 ms ago is rejected; one taken 9,000 ms ago passes.
        if ((currentTime - dateTaken) > 10 * 1000)
        {
            return false;
        }

        //图⽚路径是否为空
        if (data == null || data.isEmpty())
        {
            return false;
        }

        //判断关键字
        data = data.toLowerCase();
        // Substring match on the lowercased name, so "Screenshot_001.png" matches "screenshot".
        for (int i = 0; i < mKeywords.size(); ++i)
        {
            String keyword = mKeywords.get(i);
            if (data.contains(keyword))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否已回调过
     * @param data 数据
     * @return 是否已回调过
     */
    private boolean checkCallback(String data)
    {
        // Remembers at most 20 names. At 20 the five oldest are dropped before the new one is
        // added, leaving 16.
        if (mHasCallbackPaths.contains(data))
        {
            return true;
        }
        if (mHasCallbackPaths.size() >= 20)
        {
            for (int i = 0; i < 5; ++i)
            {
                //移除最早的记录
                mHasCallbackPaths.remove(0);
            }
        }
        mHasCallbackPaths.add(data);
        return false;
    }

    /**
     * 媒体内容变化消息回调
     * @param message 消息
     */
    private void onMediaContentChanged(String message)
    {
        // Copied to a local first, so a stopListen clearing the field between the check and the
        // call cannot cause a null call.
        MediaContentChangedCallback callback = mMediaContentChangedCallback;
        if (callback != null)
        {
            callback.onNotify(message);
        }
    }

    private void onScreenshot(String filePath)
    {
        mFilePath = filePath;

        //执行截屏回调
        ScreenshotCallback callback = mScreenshotCallback;
        if (callback != null)
        {
            callback.onNotify(filePath);
        }
    }


    /**
     * Forwards each change to the shared callback together with the table URI it was registered
     * for.
     */
    private static final class MediaContentObserver extends ContentObserver
    {
        public interface ChangedCallback
        {
            void onNotify(Uri contentUri);
        }

        private Uri mContentUri;
        private ChangedCallback mChangedCallback;
        public MediaContentObserver(Uri contentUri, Handler handler, ChangedCallback changedCallback)
        {
            super(handler);
            mContentUri = contentUri;
            mChangedCallback = changedCallback;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            ChangedCallback callback = mChangedCallback;
            if (callback != null)
            {
                // Passes the stored table URI, not the URI of the changed row, so every change in
                // one table gives the same map key.
                callback.onNotify(mContentUri);
            }
        }
    }
}
