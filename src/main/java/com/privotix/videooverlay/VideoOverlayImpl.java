/*
 * Collects one overlay job's settings (input and output video paths, an optional watermark image
 * with its rectangle, optional text with position and size) and runs the job on a background
 * worker thread. process() rejects a repeat call while a job is active and finishes at once if a
 * path is missing. Otherwise the worker decodes the watermark downsampled toward its target size,
 * configures a VideoOverlayProcessor and runs it. Every state change goes through setState, which
 * stores the state and passes state, game object and message to the listener. destroy() cancels
 * the processor, waits up to three seconds for the worker and resets to the empty state.
 */
package com.privotix.videooverlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

public class VideoOverlayImpl implements IVideoOverlay {
    private static final String TAG = "MLSDK-VideoOverlay";

    /**
     * A job moves EMPTY, PREPARE, PROCESS (repeated for each progress report), FINISH; FINISH
     * covers both success and failure, told apart by the "finish:" or "error:" message prefix.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_PREPARE = 1;
    public static final int STATE_PROCESS = 2;
    public static final int STATE_FINISH = 3;

    private SDKVideoOverlay.IStateListener mListener;
    private String mGameObject = "";
    private boolean mDebug = false;

    /**
     * Volatile because the worker thread writes it while callers read it through getState.
     */
    private volatile int mState = STATE_EMPTY;

    private String mInputUrl;
    private String mOutputUrl;
    private String mImageUrl;
    private int mImageLeft, mImageTop, mImageRight, mImageBottom;
    private String mText;
    private int mTextLeft, mTextTop, mTextSize;

    /**
     * The worker compares this field with itself to learn whether destroy has dropped it.
     */
    private volatile Thread mWorker;
    private volatile VideoOverlayProcessor mProcessor;

    @Override
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    @Override
    public boolean isDebug() {
        return mDebug;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void setStateListener(SDKVideoOverlay.IStateListener listener) {
        mListener = listener;
    }

    @Override
    public void setGameObject(String gameObject) {
        mGameObject = gameObject;
    }

    @Override
    public void setInputVideo(String path) {
        mInputUrl = path;
    }

    @Override
    public void setOutputVideo(String path) {
        mOutputUrl = path;
    }

    @Override
    public void setImage(String path, int left, int top, int right, int bottom) {
        mImageUrl = path;
        mImageLeft = left;
        mImageTop = top;
        mImageRight = right;
        mImageBottom = bottom;
    }

    @Override
    public void setText(String text, int left, int top, int fontSize) {
        mText = text;
        mTextLeft = left;
        mTextTop = top;
        mTextSize = fontSize;
    }

    @Override
    public void process() {
        // Only a job that is preparing or processing blocks a new one; from EMPTY or FINISH a new
        // job starts.
        if (mState == STATE_PREPARE || mState == STATE_PROCESS) {
            if (mDebug) Log.d(TAG, "process: 正在处理中，忽略重复调用");
            return;
        }
        // Missing paths end the job on the calling thread without starting a worker.
        if (mInputUrl == null || mInputUrl.isEmpty() || mOutputUrl == null || mOutputUrl.isEmpty()) {
            setState(STATE_FINISH, "error:input/output 未设置");
            return;
        }
        setState(STATE_PREPARE, "prepare");
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap wm = null;
                try {
                    if (mImageUrl != null && !mImageUrl.isEmpty()) {
                        int targetW, targetH;
                        // A valid rectangle sets the decode target, e.g. left 10, right 110 gives
                        // width 100; an empty or inverted one falls back to the full screen size.
                        if (mImageRight > mImageLeft && mImageBottom > mImageTop) {
                            targetW = mImageRight - mImageLeft;
                            targetH = mImageBottom - mImageTop;
                        } else {
                            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                            targetW = dm.widthPixels;
                            targetH = dm.heightPixels;
                        }
                        wm = decodeSampledBitmap(mImageUrl, targetW, targetH);
                        // A failed decode only drops the watermark; the text and video are still
                        // processed.
                        if (wm == null && mDebug) Log.d(TAG, "process: 水印图片解码失败 " + mImageUrl);
                    }
                    mProcessor = new VideoOverlayProcessor(mInputUrl, mOutputUrl);
                    // destroy() clears mWorker before reading mProcessor, so a run it has dropped stops here.
                    if (mWorker != Thread.currentThread()) return;
                    if (wm != null) mProcessor.setWatermark(wm, mImageLeft, mImageTop, mImageRight, mImageBottom);
                    if (mText != null && !mText.isEmpty()) mProcessor.setText(mText, mTextLeft, mTextTop, mTextSize);
                    mProcessor.setProgressListener(new VideoOverlayProcessor.ProgressListener() {
                        @Override
                        public void onProgress(int percent) {
                            // Each progress callback re-reports PROCESS with a "progress:" message
                            // carrying the percent.
                            setState(STATE_PROCESS, "progress:" + percent);
                        }
                    });
                    setState(STATE_PROCESS, "process");
                    mProcessor.process();
                    setState(STATE_FINISH, "finish:" + mOutputUrl);
                } catch (Throwable t) {
                    if (mDebug) Log.d(TAG, "process: 处理异常", t);
                    setState(STATE_FINISH, "error:" + t.getMessage());
                } finally {
                    // Runs on success, failure and early return alike.
                    if (wm != null && !wm.isRecycled()) wm.recycle();
                }
            }
        }, "VideoOverlayWorker");
        mWorker.start();
    }

    private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions; a non-positive size means the file could not
        // be read, so null is returned.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    // Doubles the sample size while the halved image still covers the requested size.
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 4000x3000 image with request 1000x750 gives halves 2000x1500; size 1 passes,
        // 2 passes (1000 and 750 still reach the request), 4 fails, so 4 is returned and decodes
        // to 1000x750. A non-positive request keeps 1.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void destroy() {
        Thread w = mWorker;
        mWorker = null;
        VideoOverlayProcessor p = mProcessor;
        if (p != null) p.cancel();
        if (w != null && w.isAlive()) {
            // The wait is capped at three seconds so destroy never blocks longer; an interrupt
            // ends the wait and the interrupted flag is set again.
            try { w.join(3000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        mWorker = null;
        mProcessor = null;
        mListener = null;
        mState = STATE_EMPTY;
    }

    private void setState(int state, String msg) {
        mState = state;
        // A local copy keeps a concurrent destroy from nulling the listener between the check and
        // the call.
        SDKVideoOverlay.IStateListener listener = mListener;
        if (listener != null) listener.onStateChange(state, mGameObject, msg);
    }
}
