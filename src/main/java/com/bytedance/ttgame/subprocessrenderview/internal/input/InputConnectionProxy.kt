/*
 * Forwards InputConnection calls, addressed by a target id, to the connection saved for a matching
 * view and returns their results to the caller. initialize installs InputMethodHook, and
 * attachView only applies InputMethodFixer once that hook reports itself as hooked. bindConnection
 * and unbindView maintain a map from weakly held views to their connections. Each forwarded call
 * resolves the id to a view, picks the bound connection at or under that view, then runs the call
 * on that connection's handler while the calling thread waits. release removes the hook and
 * forgets every binding, so views must be bound again afterwards.
 */
package com.bytedance.ttgame.subprocessrenderview.internal.input

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.SurroundingText
import com.bytedance.ttgame.subprocessrenderview.utils.ReflectionUtils
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.findTargetView
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch

/**
 * Keeps the InputConnection bound to each view and forwards InputConnection calls
 * (e.g., [getTextBeforeCursor], [commitText]) for a target id to the matching connection,
 * running them on the connection's handler and waiting for the result.
 */
internal object InputConnectionProxy {

   fun initialize(context: Context) {
        InputMethodHook.hookInputMethod(context)
   }

    /**
     * Returns true only when the hook is active and InputMethodFixer.isSupported() holds, after
     * fixInputMethod has been applied to the view; otherwise the view is left untouched and false
     * is returned.
     */
    fun attachView(view: View): Boolean {
        if (!InputMethodHook.hooked) {
            return false
        }
        return if (InputMethodFixer.isSupported()) {
            InputMethodFixer.fixInputMethod(view)
            true
        } else {
            false
        }
    }

    // 1. Save the view's InputConnection, dropping entries whose view is gone
    fun bindConnection(targetView: View, connection: InputConnection) {
        // The map is scanned by hand because WeakReference compares by identity: a fresh
        // WeakReference(targetView) would never equal an existing key. The scan also drops entries
        // whose view was collected, but only those met before a match, since the loop breaks
        // there.
        var key: WeakReference<View>? = null
        val iterator = connectionsByView.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val value = entry.key.get()
            if (value == null) {
                iterator.remove()
            } else if (targetView == value) {
                key = entry.key
                break
            }
        }

        // Reusing the found key replaces the old connection, so a view rebound with a new
        // connection keeps a single entry.
        if (key != null) {
            connectionsByView[key] = connection
        } else {
            connectionsByView[WeakReference(targetView)] = connection
        }
    }

    fun release(context: Context) {
        InputMethodHook.unhookInputMethod(context)
        connectionsByView.clear()
    }

    /**
     * The loop does not stop at the first match, so every entry for the view is removed. Dead
     * entries are not removed here, because a cleared reference yields null, which never equals
     * targetView.
     */
    fun unbindView(targetView: View) {
        val iterator = connectionsByView.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val value = entry.key.get()
            if (targetView == value) {
                iterator.remove()
            }
        }
    }

    // 2. Forward interface calls
    fun getTextBeforeCursor(length: Int, flags: Int, targetId: String?): CharSequence? {
        // When no connection matches, the block still runs, but with null, and the safe call makes
        // it return null. The Boolean forwarders below turn that into false and getCursorCapsMode
        // turns it into 0.
        return invokeOnConnection(findTargetConnection(targetId)) { it?.getTextBeforeCursor(length, flags) }
    }

    fun getTextAfterCursor(length: Int, flags: Int, targetId: String?): CharSequence? {
        return invokeOnConnection(findTargetConnection(targetId)) { it?.getTextAfterCursor(length, flags) }
    }

    fun getSelectedText(flags: Int, targetId: String?): CharSequence? {
        return invokeOnConnection(findTargetConnection(targetId)) { it?.getSelectedText(flags) }
    }

    fun getCursorCapsMode(reqModes: Int, targetId: String?): Int {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.getCursorCapsMode(reqModes)
        } ?: 0 // Return 0 in case of failure
    }


    fun getExtractedText(request: ExtractedTextRequest?, flags: Int, targetId: String?): ExtractedText? {
        return invokeOnConnection(findTargetConnection(targetId)) { it?.getExtractedText(request, flags) }
    }

    fun deleteSurroundingText(beforeLength: Int, afterLength: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.deleteSurroundingText(beforeLength, afterLength)
        } ?: false
    }

    fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
        } ?: false
    }

    fun setComposingText(text: CharSequence?, newCursorPosition: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.setComposingText(text, newCursorPosition)
        } ?: false
    }

    fun setComposingRegion(start: Int, end: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.setComposingRegion(start, end)
        } ?: false
    }

    fun finishComposingText(targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.finishComposingText()
        } ?: false
    }

    fun commitText(text: CharSequence?, newCursorPosition: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.commitText(text, newCursorPosition)
        } ?: false
    }

    fun commitCompletion(completion: CompletionInfo?, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.commitCompletion(completion)
        } ?: false
    }

    fun commitCorrection(correction: CorrectionInfo?, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.commitCorrection(correction)
        } ?: false
    }

    fun setSelection(start: Int, end: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.setSelection(start, end)
        } ?: false
    }

    fun performEditorAction(editorAction: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.performEditorAction(editorAction)
        } ?: false
    }

    fun performContextMenuAction(id: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.performContextMenuAction(id)
        } ?: false
    }

    fun beginBatchEdit(targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.beginBatchEdit()
        } ?: false
    }

    fun endBatchEdit(targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.endBatchEdit()
        } ?: false
    }

    fun closeConnection(targetId: String?) {
        // The result is discarded, but the caller still waits until closeConnection has run on the
        // connection's handler.
        invokeOnConnection(findTargetConnection(targetId)) { it?.closeConnection() }
    }

    fun clearMetaKeyStates(states: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.clearMetaKeyStates(states)
        } ?: false
    }

    fun sendKeyEvent(event: KeyEvent?, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.sendKeyEvent(event)
        } ?: false
    }

    fun reportFullscreenMode(enabled: Boolean, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.reportFullscreenMode(enabled)
        } ?: false
    }

    fun performPrivateCommand(action: String?, data: Bundle?, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.performPrivateCommand(action, data)
        } ?: false
    }

    fun requestCursorUpdates(cursorUpdateMode: Int, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.requestCursorUpdates(cursorUpdateMode)
        } ?: false
    }

    fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.commitContent(inputContentInfo, flags, opts)
        } ?: false
    }

    /**
     * Like the text getters, this returns null both when no connection matches and when the
     * connection itself returns null.
     */
    fun getSurroundingText(beforeLength: Int, afterLength: Int, flags: Int, targetId: String?): SurroundingText? {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.getSurroundingText(beforeLength, afterLength, flags)
        }

    }

    fun performSpellCheck(targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.performSpellCheck()
        } ?: false
    }

    fun setImeConsumesInput(imeConsumesInput: Boolean, targetId: String?): Boolean {
        return invokeOnConnection(findTargetConnection(targetId)) {
            it?.setImeConsumesInput(imeConsumesInput)
        } ?: false
    }

    /**
     * Fallback for connections that expose no handler of their own.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keys are held weakly so a bound view can still be collected. Each value is held strongly
     * until its entry is removed by a later bindConnection scan, unbindView or release.
     */
    private val connectionsByView: HashMap<WeakReference<View>, InputConnection> = HashMap()


    /**
     * Resolves the id to a renderer's root view through RenderActivityLookup and returns the first
     * connection bound to that view or to one under it (the page's WebView), or null.
     */
    private fun findTargetConnection(targetId: String?): InputConnection? {
        // A null targetId leaves connectionView null, and nothing can match it. generateSequence
        // stops at the first null, so the sequence never contains null.
        val connectionView: View? = targetId?.let { findTargetView(it) }
        var targetConnection: InputConnection? = null
        for ((key, value) in connectionsByView) {
            // Walks from the bound view up through its View parents and matches when the resolved
            // view is that view or one of its ancestors. For example, a WebView bound inside root
            // R yields the sequence WebView, its parent, …, R, so an id resolving to R selects it.
            // If several bound views sit under the same root, the one chosen depends on HashMap
            // iteration order.
            if (generateSequence(key.get()) { it.parent as? View }.contains(connectionView)) {
                targetConnection = value
                break
            }
        }
        return targetConnection
    }

    // Runs the block on the connection's handler and blocks until it has finished
    private inline fun <R> invokeOnConnection(
        connection: InputConnection?,
        crossinline block: (InputConnection?) -> R?
    ): R? {
        // With no connection there is no handler to post to, so the block runs directly on the
        // calling thread.
        if (connection == null) {
            return block(connection)
        }
        val targetHandler = resolveHandler(connection)
        val latch = CountDownLatch(1)
        val result = ResultHolder<R>()

        // The caller must not already be on targetHandler's thread, because await would then block
        // the very looper that has to run this posted block.
        targetHandler.post {
            result.value = block(connection)
            latch.countDown()
        }

        // countDown before await returns orders the handler thread's write to result.value before
        // this read, so the value written on the handler thread is visible here.
        latch.await()
        return result.value
    }


    private fun resolveHandler(connection: InputConnection): Handler {
        // InputConnection.getHandler() is public only from API 24 (N), so older releases look it
        // up by reflection. A missing method or a non-Handler result gives null, and the
        // connection's own getHandler may also return null. In every null case the main-thread
        // handler is used.
        val resolved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connection.handler
        } else {
            val connectionClass = connection.javaClass
            val method = ReflectionUtils.findMethod(connectionClass, "getHandler", null)
            method?.invoke(connection) as? Handler
        }
        return resolved ?: mainHandler
    }


    /**
     * A mutable box that the posted block fills on the handler thread and invokeOnConnection reads
     * once the latch is released.
     */
    private class ResultHolder<R> {
        var value: R? = null
    }
}
