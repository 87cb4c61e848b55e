/*
 * Provides an EditText whose input connection replays every IME editing call on two sides: first
 * on the connection the EditText itself builds, then on the service reached through
 * ViewRenderProxy. The value returned to the IME comes from the service side. The local results
 * are always discarded, so the local EditText's content can drift from what the IME is told. Most
 * calls go through invokeService with a second argument of null, 0 or false matching the return
 * type. closeConnection uses runOnService because it returns nothing. getHandler never leaves the
 * local side. A text value taken from textProvider when the connection is created is sent with
 * every remote call.
 */
package com.bytedance.ttgame.subprocessrenderview.internal.input

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.SurroundingText
import android.widget.EditText
import com.bytedance.ttgame.subprocessrenderview.internal.ViewRenderProxy

/**
 * textProvider is optional; without it every remote call gets null as its text argument.
 */
internal class ProxyEditText(
    context: Context,
    private val proxy: ViewRenderProxy,
    private val textProvider: (() -> String)? = null
) : EditText(context) {

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        // The superclass still fills outAttrs and builds the EditText's own connection, which
        // becomes the local side of the wrapper.
        val connection = super.onCreateInputConnection(outAttrs)
        // The provider is read once per connection, so text stays fixed until the IME asks for a
        // new connection.
        return ProxyInputConnection(connection, proxy, textProvider?.invoke())
    }

    /**
     * 每个调用先交给本地连接，再转发给远端服务，返回远端服务的结果
     */
    class ProxyInputConnection(private val inputConnection: InputConnection, private val proxy: ViewRenderProxy, private val text: String? = null) : InputConnection {

        override fun getTextBeforeCursor(n: Int, flags: Int): CharSequence? {
            // Result ignored; only the remote call below decides what the IME reads, here and in
            // every other query method.
            inputConnection.getTextBeforeCursor(n, flags)
            return proxy.invokeService({
                it.getTextBeforeCursor(n, flags, text)
            }, null)
        }

        override fun getTextAfterCursor(n: Int, flags: Int): CharSequence? {
            inputConnection.getTextAfterCursor(n, flags)
            return proxy.invokeService({
                it.getTextAfterCursor(n, flags, text)
            }, null)
        }

        override fun getSelectedText(flags: Int): CharSequence? {
            inputConnection.getSelectedText(flags)
            return proxy.invokeService({
                it.getSelectedText(flags, text)
            }, null)
        }

        override fun getCursorCapsMode(reqModes: Int): Int {
            inputConnection.getCursorCapsMode(reqModes)
            // 0 matches the Int return type; the IME gets the remote caps mode, not the one the
            // local EditText computed.
            return proxy.invokeService({
                it.getCursorCapsMode(reqModes, text)
            }, 0)
        }

        override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText? {
            inputConnection.getExtractedText(request, flags)
            return proxy.invokeService({
                it.getExtractedText(request, flags, text)
            }, null)
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // The deletion runs locally too, so the EditText's own buffer shrinks even though the
            // returned value is the remote one.
            inputConnection.deleteSurroundingText(beforeLength, afterLength)
            return proxy.invokeService({
                it.deleteSurroundingText(beforeLength, afterLength, text)
            }, false)
        }

        override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
            inputConnection.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
            return proxy.invokeService({
                it.deleteSurroundingTextInCodePoints(beforeLength, afterLength, text)
            }, false)
        }

        /**
         * The parameter text shadows the field, so inside this method text is the IME's new
         * composing string and this.text is the snapshot.
         */
        override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
            inputConnection.setComposingText(text, newCursorPosition)
            return proxy.invokeService({
                // Both values reach the service: the composing string as the edit, and this.text
                // as the extra argument sent with every call.
                it.setComposingText(text, newCursorPosition, this.text)
            }, false)
        }

        override fun setComposingRegion(start: Int, end: Int): Boolean {
            inputConnection.setComposingRegion(start, end)
            return proxy.invokeService({
                it.setComposingRegion(start, end, text)
            }, false)
        }

        override fun finishComposingText(): Boolean {
            inputConnection.finishComposingText()
            return proxy.invokeService({
                it.finishComposingText(text)
            }, false)
        }

        override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
            inputConnection.commitText(text, newCursorPosition)
            return proxy.invokeService({
                // Same shadowing as setComposingText: the committed characters come first, the
                // stored snapshot last.
                it.commitText(text, newCursorPosition, this.text)
            }, false)
        }

        override fun commitCompletion(text: CompletionInfo?): Boolean {
            inputConnection.commitCompletion(text)
            return proxy.invokeService({
                // The CompletionInfo parameter is also named text; this.text is the snapshot
                // string.
                it.commitCompletion(text, this.text)
            }, false)
        }

        override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean {
            inputConnection.commitCorrection(correctionInfo)
            return proxy.invokeService({
                it.commitCorrection(correctionInfo, text)
            }, false)
        }

        override fun setSelection(start: Int, end: Int): Boolean {
            inputConnection.setSelection(start, end)
            return proxy.invokeService({
                it.setSelection(start, end, text)
            }, false)
        }

        override fun performEditorAction(editorAction: Int): Boolean {
            inputConnection.performEditorAction(editorAction)
            return proxy.invokeService({
                it.performEditorAction(editorAction, text)
            }, false)
        }

        override fun performContextMenuAction(id: Int): Boolean {
            inputConnection.performContextMenuAction(id)
            return proxy.invokeService({
                it.performContextMenuAction(id, text)
            }, false)
        }

        override fun beginBatchEdit(): Boolean {
            // Each begin is sent to both sides, and endBatchEdit does the same, so the nesting
            // stays balanced locally and remotely as long as the IME pairs its calls.
            inputConnection.beginBatchEdit()
            return proxy.invokeService({
                it.beginBatchEdit(text)
            }, false)
        }

        override fun endBatchEdit(): Boolean {
            inputConnection.endBatchEdit()
            return proxy.invokeService({
                it.endBatchEdit(text)
            }, false)
        }

        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            // The key event is delivered twice, once to the local EditText and once to the
            // service.
            inputConnection.sendKeyEvent(event)
            return proxy.invokeService({
                it.sendKeyEvent(event, text)
            }, false)
        }

        override fun clearMetaKeyStates(states: Int): Boolean {
            inputConnection.clearMetaKeyStates(states)
            return proxy.invokeService({
                it.clearMetaKeyStates(states, text)
            }, false)
        }

        override fun reportFullscreenMode(enabled: Boolean): Boolean {
            inputConnection.reportFullscreenMode(enabled)
            return proxy.invokeService({
                it.reportFullscreenMode(enabled, text)
            }, false)
        }

        override fun performPrivateCommand(action: String?, data: Bundle?): Boolean {
            // action and data are passed through unchanged; this code does not interpret them.
            inputConnection.performPrivateCommand(action, data)
            return proxy.invokeService({
                it.performPrivateCommand(action, data, text)
            }, false)
        }

        override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean {
            inputConnection.requestCursorUpdates(cursorUpdateMode)
            return proxy.invokeService({
                it.requestCursorUpdates(cursorUpdateMode, text)
            }, false)
        }

        /**
         * The only call kept purely local: the local connection's handler decides which thread the
         * framework uses to deliver the other calls.
         */
        override fun getHandler(): Handler? {
            return inputConnection.handler
        }

        override fun closeConnection() {
            // Closes the local side first; the remote close follows and returns nothing to wait
            // for.
            inputConnection.closeConnection()
            proxy.runOnService({
                it.closeConnection(text)
            })
        }

        override fun commitContent(
            inputContentInfo: InputContentInfo,
            flags: Int,
            opts: Bundle?
        ): Boolean {
            inputConnection.commitContent(inputContentInfo, flags, opts)
            return proxy.invokeService({
                // flags and opts go through unchanged; the IME is told the remote side's result
                // for the committed content.
                it.commitContent(inputContentInfo, flags, opts, text)
            }, false)
        }

        override fun getSurroundingText(
            beforeLength: Int,
            afterLength: Int,
            flags: Int
        ): SurroundingText? {
            inputConnection.getSurroundingText(beforeLength, afterLength, flags)
            return proxy.invokeService({
                // null matches the nullable return type; the IME gets the remote side's
                // surrounding text, not the local EditText's.
                it.getSurroundingText(beforeLength, afterLength, flags, text)
            }, null)
        }

        override fun performSpellCheck(): Boolean {
            inputConnection.performSpellCheck()
            return proxy.invokeService({
                it.performSpellCheck(text)
            }, false)
        }

        override fun setImeConsumesInput(consumesInput: Boolean): Boolean {
            // The flag reaches both sides, so local and remote hear the same state, and the
            // returned Boolean is the remote one.
            inputConnection.setImeConsumesInput(consumesInput)
            return proxy.invokeService({
                it.setImeConsumesInput(consumesInput, text)
            }, false)
        }
    }
}
