/*
 * Keeps at most one KeyboardLayoutListener registered on a view's ViewTreeObserver. attach always
 * detaches first, so repeated calls never leave two listeners registered. detach unregisters only
 * while the observer is still alive, then releases the listener. updateOffset stores a new offset
 * and resets the listener's height tracking only when the value actually changes.
 */
package gsdk.impl.webview.isolate

import android.view.View
import android.view.ViewTreeObserver

class KeyboardWatcher {
    var viewTreeObserver: ViewTreeObserver? = null

    var layoutListener: KeyboardLayoutListener? = null
    var offset: Int? = 0

    fun attach(view: View?, offset: Int?, listener: KeyboardListener) {
        detach()
        viewTreeObserver = view?.viewTreeObserver
        this.offset = offset
        layoutListener = KeyboardLayoutListener(view, listener)
        viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    fun updateOffset(offset: Int?) {
        if (offset != this.offset) {
            if (layoutListener != null) {
                // Zeroing lastHeight makes the next layout pass take the current height as its
                // reference instead of comparing it with a height measured under the old offset.
                layoutListener!!.lastHeight = 0
            }
            this.offset = offset
        }
    }

    fun detach() {
        if (layoutListener != null) {
            // ViewTreeObserver throws IllegalStateException when used after it is no longer alive,
            // so removal is skipped in that case. The listener is still released.
            if (viewTreeObserver?.isAlive == true) {
                viewTreeObserver!!.removeOnGlobalLayoutListener(layoutListener)
            }
            layoutListener!!.release()
            layoutListener = null
        }
        viewTreeObserver = null
    }

}
