/*
 * Detects the soft keyboard appearing or disappearing by reading the window's visible display
 * frame on every global layout pass. The first non-empty frame is kept as a baseline, and
 * lastHeight carries the height seen on the previous pass. A drop of at least threshold pixels
 * reports the keyboard as shown, and a rise of that size reports it hidden. After release, the
 * view and listener are gone, so later passes read nothing and notify no one.
 */
package gsdk.impl.webview.isolate

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import kotlin.math.abs

class KeyboardLayoutListener(
    private var view: View?,
    private var listener: KeyboardListener?
) :
    ViewTreeObserver.OnGlobalLayoutListener {
    private val visibleFrame: Rect = Rect()
    private val threshold: Int = 200
    var lastHeight = 0
    private var keyboardShown = false

    override fun onGlobalLayout() {
        val currentVisibleFrame = Rect()
        view?.getWindowVisibleDisplayFrame(currentVisibleFrame)
        // The baseline is filled only once. Only right and bottom are copied, so with top and left
        // at 0 its height equals the first frame's bottom.
        if (visibleFrame.height() == 0 || visibleFrame.width() == 0) {
            visibleFrame.right = currentVisibleFrame.right
            visibleFrame.bottom = currentVisibleFrame.bottom
        }
        val latestHeight = currentVisibleFrame.height()
        // A zero lastHeight, whether from a new listener or from a reset by
        // KeyboardWatcher.updateOffset, adopts the current height without firing an event.
        if (lastHeight == 0) {
            lastHeight = latestHeight
        }
        // While hidden, ignore frames that match the full window's height or width
        if (!keyboardShown && (latestHeight == visibleFrame.height() ||
            latestHeight == visibleFrame.width())
        ) {
            return
        }
        // For example, 2000 to 1200 is a drop of 800, so the keyboard is reported shown. From 1200
        // back to 2000 it is reported hidden. A move from 2000 to 1900 is under 200 and only
        // updates lastHeight.
        if (abs(lastHeight - latestHeight) >= threshold) {
            if (lastHeight > latestHeight) {
                keyboardShown = true
                listener?.onKeyboardShown()
            } else {
                keyboardShown = false
                listener?.onKeyboardHidden()
            }
        }
        lastHeight = latestHeight
    }

    fun release() {
        view = null
        listener = null
    }
}
