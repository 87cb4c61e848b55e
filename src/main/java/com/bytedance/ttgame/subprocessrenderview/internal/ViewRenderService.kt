/*
 * Bound service that lets another process drive render activities, each identified by a vid
 * string. Surface changes and destruction run on the main thread while the calling binder thread
 * waits for them to finish. Touch events are posted to the main thread without waiting.
 * Input-connection calls go straight to InputConnectionProxy on the binder thread. When the bind
 * intent names a notification class, the service promotes itself to the foreground once.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.SurroundingText
import com.bytedance.ttgame.subprocessrenderview.NotificationProvider
import com.bytedance.ttgame.subprocessrenderview.internal.input.InputConnectionProxy
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.findRenderActivity
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.useRenderActivity
import java.util.concurrent.CountDownLatch

open class ViewRenderService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Ensures startForeground happens once across repeated binds, and tells onDestroy whether
     * there is anything to stop.
     */
    private var foregroundStarted = false

    override fun onBind(intent: Intent?): IBinder? {
        // The extra holds a Class object, which must implement NotificationProvider and have a
        // no-argument constructor; otherwise newInstance or the cast throws inside onBind.
        val notificationCreator =
            intent?.getSerializableExtra("notification_creator") as? Class<*>
        if (!foregroundStarted && notificationCreator != null) {
            val factory = notificationCreator.newInstance() as NotificationProvider
            // The notification id is the fixed value 999.
            startForeground(999, factory.createNotification(this))
            foregroundStarted = true
        }
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        if (foregroundStarted) {
            // true removes the foreground notification along with leaving the foreground state.
            stopForeground(true)
        }
    }

    private val binder = object : IViewRenderService.Stub() {
        override fun surfaceChanged(surface: Surface?, width: Int, height: Int, vid: String?) {
            // A null surface is dropped and no task runs.
            surface?.let { nSurface ->
                runOnMainThread(SurfaceChangedTask(vid, nSurface, width, height))
            }
        }

        override fun surfaceDestroyed(vid: String?) {
            // Runs synchronously, so the remote caller's surfaceDestroyed returns only after the
            // render activity has handled it.
            runOnMainThread(SurfaceDestroyedTask(vid))
        }

        override fun getTextBeforeCursor(n: Int, flags: Int, vid: String?): CharSequence? {
            // This call and the other input-connection calls below stay on the binder thread; any
            // thread switch is left to InputConnectionProxy.
            return InputConnectionProxy.getTextBeforeCursor(n, flags, vid)
        }

        override fun getTextAfterCursor(n: Int, flags: Int, vid: String?): CharSequence? {
            return InputConnectionProxy.getTextAfterCursor(n, flags, vid)
        }

        override fun getSelectedText(flags: Int, vid: String?): CharSequence? {
            return InputConnectionProxy.getSelectedText(flags, vid)
        }

        override fun getCursorCapsMode(reqModes: Int, vid: String?): Int {
            return InputConnectionProxy.getCursorCapsMode(reqModes, vid)
        }

        override fun getExtractedText(request: ExtractedTextRequest?, flags: Int, vid: String?): ExtractedText? {
            return InputConnectionProxy.getExtractedText(request, flags, vid)
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int, vid: String?): Boolean {
            return InputConnectionProxy.deleteSurroundingText(beforeLength, afterLength, vid)
        }

        override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int, vid: String?): Boolean {
            return InputConnectionProxy.deleteSurroundingTextInCodePoints(beforeLength, afterLength, vid)
        }

        override fun setComposingText(text: CharSequence?, newCursorPosition: Int, vid: String?): Boolean {
            return InputConnectionProxy.setComposingText(text, newCursorPosition, vid)
        }

        override fun setComposingRegion(start: Int, end: Int, vid: String?): Boolean {
            return InputConnectionProxy.setComposingRegion(start, end, vid)
        }

        override fun finishComposingText(vid: String?): Boolean {
            return InputConnectionProxy.finishComposingText(vid)
        }

        override fun commitText(text: CharSequence?, newCursorPosition: Int, vid: String?): Boolean {
            return InputConnectionProxy.commitText(text, newCursorPosition, vid)
        }

        override fun commitCompletion(text: CompletionInfo?, vid: String?): Boolean {
            return InputConnectionProxy.commitCompletion(text, vid)
        }

        override fun commitCorrection(correctionInfo: CorrectionInfo?, vid: String?): Boolean {
            return InputConnectionProxy.commitCorrection(correctionInfo, vid)
        }

        override fun setSelection(start: Int, end: Int, vid: String?): Boolean {
            return InputConnectionProxy.setSelection(start, end, vid)
        }

        override fun performEditorAction(editorAction: Int, vid: String?): Boolean {
            return InputConnectionProxy.performEditorAction(editorAction, vid)
        }

        override fun performContextMenuAction(id: Int, vid: String?): Boolean {
            return InputConnectionProxy.performContextMenuAction(id, vid)
        }

        override fun beginBatchEdit(vid: String?): Boolean {
            return InputConnectionProxy.beginBatchEdit(vid)
        }

        override fun endBatchEdit(vid: String?): Boolean {
            return InputConnectionProxy.endBatchEdit(vid)
        }

        override fun sendKeyEvent(event: KeyEvent?, vid: String?): Boolean {
            return InputConnectionProxy.sendKeyEvent(event, vid)
        }

        override fun clearMetaKeyStates(states: Int, vid: String?): Boolean {
            return InputConnectionProxy.clearMetaKeyStates(states, vid)
        }

        override fun reportFullscreenMode(enabled: Boolean, vid: String?): Boolean {
            return InputConnectionProxy.reportFullscreenMode(enabled, vid)
        }

        override fun performPrivateCommand(action: String?, data: Bundle?, vid: String?): Boolean {
            return InputConnectionProxy.performPrivateCommand(action, data, vid)
        }

        override fun requestCursorUpdates(cursorUpdateMode: Int, vid: String?): Boolean {
            return InputConnectionProxy.requestCursorUpdates(cursorUpdateMode, vid)
        }

        override fun closeConnection(vid: String?) {
            InputConnectionProxy.closeConnection(vid)
        }

        override fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?, vid: String?): Boolean {
            return InputConnectionProxy.commitContent(inputContentInfo, flags, opts, vid)
        }

        override fun getSurroundingText(beforeLength: Int, afterLength: Int, flags: Int, vid: String?): SurroundingText? {
           return InputConnectionProxy.getSurroundingText(beforeLength, afterLength, flags, vid)
        }

        override fun performSpellCheck(vid: String?): Boolean {
            return InputConnectionProxy.performSpellCheck(vid)
        }

        override fun setImeConsumesInput(imeConsumesInput: Boolean, vid: String?): Boolean {
            return InputConnectionProxy.setImeConsumesInput(imeConsumesInput, vid)
        }

        override fun dispatchTouchEvent(event: MotionEvent?, vid: String?) {
            // Posted without waiting, so the caller is not blocked. The handler queue keeps
            // touches in arrival order, and in order with the surface tasks posted through the
            // same handler.
            handler.post(TouchEventTask(vid, event))
        }
    }

    // Runs on the main thread and blocks the calling binder thread until it finishes
    private fun runOnMainThread(runnable: Runnable) {
        // Already on the main thread, the task runs inline; posting and then waiting would
        // deadlock, since the main thread could never run the posted task.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
            return
        }
        val latch = CountDownLatch(1)
        handler.post(LatchRunnable(runnable, latch))
        // Waits with no timeout until LatchRunnable counts down on the main thread.
        latch.await()
    }

    private class SurfaceChangedTask(
        private val vid: String?,
        private val surface: Surface,
        private val width: Int,
        private val height: Int,
    ) : Runnable {
        override fun run() {
            // A null vid makes the task do nothing.
            vid?.let { nVid ->
                useRenderActivity(nVid) {
                    it.onSurfaceChanged(surface, width, height)
                }
            }
        }
    }

    private class SurfaceDestroyedTask(
        private val vid: String?,
    ) : Runnable {
        override fun run() {
            vid?.let { nVid ->
                findRenderActivity(nVid)?.handleSurfaceDestroyed()
            }
        }
    }

    private class LatchRunnable(
        private val runnable: Runnable,
        private val latch: CountDownLatch
    ) : Runnable {
        override fun run() {
            runnable.run()
            // Counts down only after the task has run, which releases the binder thread blocked in
            // runOnMainThread.
            latch.countDown()
        }
    }

    private class TouchEventTask(private val vid: String?, private val event: MotionEvent?) : Runnable {
        override fun run() {
            // A null vid or a missing render activity drops the event.
            vid?.let { nVid ->
                findRenderActivity(nVid)?.dispatchTouch(event)
            }
        }
    }

}
